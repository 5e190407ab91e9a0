package com.elderex.client.ui.chat

/**
 * Every action defaults to a no-op, so callers pass only the handlers they need. Equality compares
 * lambda instances, so rebuilt lambdas make copies unequal.
 */
data class VideoFeedbackActions(
    val point: () -> Unit = {},
    val start: () -> Unit = {},
    val end: () -> Unit = {},
    val cancelSelection: () -> Unit = {},
    val list: () -> Unit = {},
    val drafts: () -> Unit = {},
    val back: () -> Unit = {},
    val returnToVideo: () -> Unit = {},
    val continueMarking: () -> Unit = {},
    val resumeDraft: (String) -> Unit = {},
    val text: (String) -> Unit = {},
    val commit: () -> Unit = {},
    val cancel: () -> Unit = {},
    val later: () -> Unit = {},
    val editNote: (String) -> Unit = {},
    val delete: (String) -> Unit = {},
    val discardDraft: (String) -> Unit = {},
    val seek: (Long) -> Unit = {},
    val retry: () -> Unit = {},
    val saveFile: () -> Unit = {},
    val attach: () -> Unit = {},
)
