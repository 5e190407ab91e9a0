/*
 * Records a sent attachment by adopting the staged file through the file repository and building a
 * ChatFile from it. It then remembers the file as sent with the blob id and host details, and
 * swaps the message's file entry for that record.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.network.UploadedArtifact
import com.elderex.client.data.repository.AttachedFile
import com.elderex.client.domain.ChatFile

internal class ChatViewModelSubmitAttachedFile(
    private val model: ChatViewModel,
    private val attachment: PendingAttachment,
    private val attached: AttachedFile,
    private val uploaded: UploadedArtifact,
    private val storedId: String,
    private val profile: String,
    private val messageId: String,
) {
    suspend fun invokeSuspend() {
        // The remote path prefers attached.path and falls back to uploaded.path when that is null,
        // and the returned local path feeds the ChatFile below.
        val localPath =
            model.fileRepository.adoptSent(
                source = attachment.stagedFile,
                remotePath = attached.path ?: uploaded.path,
                fileName = attachment.name,
                hostDeviceId = model.currentDeviceId,
            )
        val file =
            ChatFile(
                id = attachment.id,
                name = attachment.name,
                mimeType = attachment.mimeType,
                sizeBytes = attachment.sizeBytes,
                localPath = localPath,
                remotePath = attached.path ?: uploaded.path,
            )
        val sent =
            model.fileRepository.rememberSent(
                file = file,
                refText = attached.refText,
                blobId = storedId,
                hostProfile = profile,
                hostDeviceId = model.currentDeviceId,
            )
        // The update lambda ignores the old entry and returns the remembered record.
        model.updateSentFile(messageId, attachment.id) { sent }
    }
}
