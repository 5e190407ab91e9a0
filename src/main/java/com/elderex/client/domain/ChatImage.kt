package com.elderex.client.domain

/**
 * An image of a turn. References resolve in the order [remotePath], [sourceUrl], [localPath];
 * only an image with a [localPath] can be viewed. A history image is READY; the send path places
 * UPLOADING placeholders and turns them FAILED when the send fails.
 */
data class ChatImage(
    val id: String,
    val mimeType: String? = null,
    val localPath: String? = null,
    val remotePath: String? = null,
    val sourceUrl: String? = null,
    val state: ImageTransferState = ImageTransferState.READY,
)

enum class ImageTransferState { UPLOADING, READY, FAILED }
