/*
 * Renders video feedback as Markdown and writes it to a new temporary .md file in the cache's
 * video-feedback-export folder, then returns that file.
 */
package com.elderex.client.ui.chat

import android.content.Context

import com.elderex.client.data.video.VideoFeedbackDocument
import com.elderex.client.data.video.videoFeedbackMarkdown

import java.io.File

internal fun exportVideoFeedbackFile(name: String, info: VideoFeedbackContext, snapshotDuration: Long, document: VideoFeedbackDocument, generation: String, androidContext: Context): File {
    // The context's downloaded generation takes priority; the passed generation is used only when
    // that is null.
    val markdown = videoFeedbackMarkdown(name, info.reference, info.conversation, snapshotDuration, document, info.downloadedGeneration ?: generation)
    val directory = File(androidContext.cacheDir, "video-feedback-export")
    // check throws IllegalStateException if the folder neither exists nor can be created.
    check(directory.isDirectory || directory.mkdirs())
    val output = File.createTempFile("Video-feedback-", ".md", directory)
    // If the write fails, the partly written temp file is deleted before the error is rethrown.
    return try { output.writeText(markdown); output } catch (error: Exception) { output.delete(); throw error }
}
