/*
 * Bundles feedback content and metadata; every field has a default.
 */
package io.mivotor.feedback

import java.io.File
import java.util.UUID

data class FeedbackOptions(
    val title: String = "",
    val description: String = "",
    val type: FeedbackType = FeedbackType.Bug,
    val priority: FeedbackPriority = FeedbackPriority.Normal,
    val context: Map<String, String> = emptyMap(),
    val attachments: List<File> = emptyList(),
    val clientDraftId: String = UUID.randomUUID().toString(),
)
