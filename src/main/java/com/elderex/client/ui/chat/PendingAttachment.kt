package com.elderex.client.ui.chat

import java.io.File

/** How the send path carries an attachment: images go inline as bytes, everything else as a file upload. */
enum class AttachmentKind { IMAGE, FILE }

/**
 * Images are recognised by MIME type first; a generic or missing type falls back to the file
 * extension, so a shared photo without a type still goes into the image strip.
 */
fun attachmentKind(mime: String, name: String): AttachmentKind {
    val type = mime.lowercase()
    if (type.startsWith("image/")) return AttachmentKind.IMAGE
    val generic = type.isBlank() || type == "application/octet-stream"
    val ext = name.substringAfterLast('.', "").lowercase()
    return if (generic && ext in IMAGE_EXTENSIONS) AttachmentKind.IMAGE else AttachmentKind.FILE
}

private val IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg", "gif", "webp", "heic", "heif", "bmp")

/**
 * An attachment waiting in the composer or a first turn. Images are held as [bytes]; other files
 * are staged on disk ([stagedFile]) and carry no bytes, so a large file is never read into memory.
 */
data class PendingAttachment(
    val id: String,
    val bytes: ByteArray,
    val mimeType: String,
    val name: String,
    val stagedFile: File? = null,
) {
    val kind: AttachmentKind get() = attachmentKind(mimeType, name)

    /** The staged copy's length when there is one, since its bytes are not held. */
    val sizeBytes: Long get() = stagedFile?.length() ?: bytes.size.toLong()

    // ByteArray compares by identity; the id names the attachment, so it decides equality.
    override fun equals(other: Any?): Boolean =
        other is PendingAttachment && other.id == id && other.name == name && other.mimeType == mimeType &&
            other.stagedFile == stagedFile && other.bytes.contentEquals(bytes)

    override fun hashCode(): Int = id.hashCode()
}
