package com.elderex.client.ui.chat

import com.elderex.client.data.error.AppError
import java.io.File

/**
 * attach hands a File to the conversation and returns the failure, or null once it is attached;
 * downloadedGeneration defaults to null.
 */
internal data class VideoFeedbackContext(
    val scope: String,
    val reference: String,
    val conversation: String,
    val downloadedGeneration: String? = null,
    val attach: (File) -> AppError?,
)
