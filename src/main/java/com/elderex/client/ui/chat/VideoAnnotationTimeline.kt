package com.elderex.client.ui.chat

import com.elderex.client.data.video.VideoNote

/**
 * The annotated notes shown on the player's timeline, whether the timeline is enabled, and the
 * callback invoked with a selection.
 */
data class VideoAnnotationTimeline(
    val notes: List<VideoNote> = emptyList(),
    val enabled: Boolean = true,
    val select: (List<String>) -> Unit = {},
)
