package com.elderex.client

import android.net.Uri
import android.util.Base64
import android.widget.Toast
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.share.PendingShare
import com.elderex.client.ui.chat.AttachmentTooLargeException
import com.elderex.client.ui.chat.ChatLaunch
import com.elderex.client.ui.localization.localizedMessage
import com.elderex.client.ui.nav.chatRoute
import java.io.File
import java.util.concurrent.CancellationException

/**
 * Start a new chat seeded with the shared content: resolve the attachment on IO, then create
 * a session. Stashes the content into [pendingShare] for Chat to pick up, then routes to the new
 * chat with the current routing context's deviceId.
 *
 *  - If an attachment was resolved, its bytes (or staged file path) and mime go into the pending
 *    share. If the attachment was too large or unreadable, show a toast and drop it, but still
 *    deliver the text.
 *  - If the attachment failed and there is no caption, do nothing.
 *  - If creating the session fails, the staged attachment file is deleted and the failure reported.
 */
internal suspend fun MainActivity.handleShare(attachmentUri: Uri?, caption: String?, isImage: Boolean) {
    var stagedAttachment: String? = null
    var attachmentName: String? = null
    var attachmentMime: String? = null
    var attachmentB64: String? = null
    if (attachmentUri != null) {
        val r = prepareSharedAttachment(attachmentUri, isImage)
        // Rethrow cancellation first so a cancelled share is not reported to the user as a file
        // read failure.
        r.exceptionOrNull()?.let { if (it is CancellationException) throw it }
        val bytes = r.getOrNull()
        if (bytes == null) {
            val failure = r.exceptionOrNull()
            val errorCode = if (failure is AttachmentTooLargeException) {
                AppErrorCode.UPLOAD_TOO_LARGE
            } else {
                AppErrorCode.FILE_READ_FAILED
            }
            // Only a read failure is marked retryable; an oversized attachment will fail the same
            // way again.
            val text = AppError(errorCode, retryable = errorCode != AppErrorCode.UPLOAD_TOO_LARGE)
                .localizedMessage(languages.current)
            Toast.makeText(this@handleShare, text, Toast.LENGTH_SHORT).show()
            // Without the attachment, only the caption is left to share.
            if (caption == null) return
        } else {
            stagedAttachment = bytes.stagedFile?.absolutePath
            // Base64 is built only when no staged file exists, so the pending share carries
            // exactly one of the two sources for the attachment.
            attachmentB64 = if (stagedAttachment == null) Base64.encodeToString(bytes.bytes, Base64.NO_WRAP) else null
            attachmentMime = bytes.mimeType
            attachmentName = bytes.name
        }
    }

    // Runs before the session is created so the new conversation is set up on the right transport.
    prepareNewConversationTransport()

    val r = runCatching {
        // Refresh first so the session is created for the current active profile rather than a
        // cached one.
        profileManager.refresh()
        chat.createSession(profileManager.active.value).id
    }
    if (r.isSuccess) {
        val newId = r.getOrThrow()
        pendingShare.put(
            newId,
            PendingShare(
                text = caption,
                attachmentBase64 = attachmentB64,
                attachmentMime = attachmentMime,
                attachmentName = attachmentName,
                stagedAttachmentPath = stagedAttachment,
            ),
        )
        // Read after the refresh so the route binds the same profile the session was created with.
        val bound = profileManager.active.value
        val account = accountSessions.routingContext()
        pendingRoute.value = chatRoute(
            ChatLaunch.new(newId, bound, deviceId = account?.deviceId),
        )
    }
    r.exceptionOrNull()?.let {
        // Cancellation propagates before cleanup, so a cancelled share leaves any staged file in
        // place.
        if (it is CancellationException) throw it
        // Nothing else owns the staged file once session creation fails, so it is deleted here to
        // avoid leaving an orphan.
        stagedAttachment?.let { file -> File(file).delete() }
        reportNewChatFailure(it)
    }
}
