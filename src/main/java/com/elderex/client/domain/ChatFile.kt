package com.elderex.client.domain

/**
 * A file of a turn. VideoFileSaver saves and restores it positionally, so the order of the
 * fields is part of the saved state. A file without an explicit state has finished uploading
 * (a remembered sent file, a preview target), hence READY.
 */
data class ChatFile(
    val id: String,
    val name: String,
    val mimeType: String? = null,
    val sizeBytes: Long? = null,
    val localPath: String? = null,
    val remotePath: String? = null,
    val state: FileTransferState = FileTransferState.READY,
)

/** Saved by name (VideoFileSaver), so constants must not be renamed. */
enum class FileTransferState { UPLOADING, READY, FAILED }
