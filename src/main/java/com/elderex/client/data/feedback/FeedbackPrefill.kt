package com.elderex.client.data.feedback

import java.io.File

/**
 * What a screen fills in before a report goes out: [entry] is its title, [appContext] the fields
 * that say where it was sent from. The names are those of the crash-screen path
 * (MainActivityCrashQueue.kt).
 */
data class FeedbackPrefill(
    val entry: String,
    val description: String,
    val appContext: Map<String, String> = emptyMap(),
    val attachments: List<File> = emptyList(),
)
