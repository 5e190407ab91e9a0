package com.elderex.client.ui.chat

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

/** The send path's limit for one attachment; [AttachmentTooLargeException] names the same 50 MB. */
internal const val MAX_ATTACHMENT_BYTES = 50L * 1024 * 1024

/**
 * An attachment read from a content URI. Like [PendingAttachment], an image is held as [bytes] and
 * any other file is copied to [stagedFile] with empty bytes, so a large file is never in memory.
 */
data class PreparedAttachment(
    val bytes: ByteArray,
    val stagedFile: File?,
    val mimeType: String?,
    val name: String,
)

/**
 * Reads [uri] for sending. The display name and type come from the ContentResolver, [fallbackName]
 * when the provider gives no name. Blocking: call it off the main thread.
 *
 * @throws AttachmentTooLargeException past [MAX_ATTACHMENT_BYTES], checked against the advertised
 *   size first and then while reading, since providers may report no size or a wrong one.
 */
fun prepareAttachment(context: Context, uri: Uri, fallbackName: String): PreparedAttachment {
    val resolver = context.contentResolver
    var name: String? = null
    var size: Long? = null
    resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { c ->
        if (c.moveToFirst()) {
            c.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 && !c.isNull(it) }?.let { name = c.getString(it) }
            c.getColumnIndex(OpenableColumns.SIZE).takeIf { it >= 0 && !c.isNull(it) }?.let { size = c.getLong(it) }
        }
    }
    if ((size ?: 0L) > MAX_ATTACHMENT_BYTES) throw AttachmentTooLargeException()
    val displayName = name?.takeIf { it.isNotBlank() } ?: fallbackName
    val mime = resolver.getType(uri)
    val input = resolver.openInputStream(uri) ?: throw IOException("cannot open $uri")
    input.use { stream ->
        if (attachmentKind(mime.orEmpty(), displayName) == AttachmentKind.IMAGE) {
            val buffer = ByteArrayOutputStream()
            copyWithinLimit(stream, buffer)
            return PreparedAttachment(buffer.toByteArray(), null, mime, displayName)
        }
        // The random name keeps two shares of one file apart; the display name travels separately.
        val dir = File(context.cacheDir, "shared-attachments").apply { mkdirs() }
        val staged = File(dir, UUID.randomUUID().toString())
        try {
            staged.outputStream().use { copyWithinLimit(stream, it) }
        } catch (e: Throwable) {
            // A partial copy has no owner yet, so it is removed here.
            staged.delete()
            throw e
        }
        return PreparedAttachment(ByteArray(0), staged, mime, displayName)
    }
}

/** Copies until the end of [input], failing as soon as more than [MAX_ATTACHMENT_BYTES] arrive. */
private fun copyWithinLimit(input: InputStream, output: OutputStream) {
    val buffer = ByteArray(64 * 1024)
    var total = 0L
    while (true) {
        val n = input.read(buffer)
        if (n < 0) return
        total += n
        if (total > MAX_ATTACHMENT_BYTES) throw AttachmentTooLargeException()
        output.write(buffer, 0, n)
    }
}
