package com.elderex.client.ui.sessions

import com.elderex.client.data.error.FirstTurnAttachmentsMissing
import com.elderex.client.data.repository.UnsentRecord
import com.elderex.client.ui.chat.AttachmentKind
import com.elderex.client.ui.chat.PendingAttachment
import com.elderex.client.ui.chat.attachmentKind
import java.io.File

/**
 * Every recorded attachment must still exist on disk with its recorded size;
 * otherwise FirstTurnAttachmentsMissing is thrown. Images are read into memory,
 * other files are passed by reference.
 */
internal fun pendingAttachmentsFor(record: UnsentRecord): List<PendingAttachment> {
    // If the descriptor count differs from the recorded attachment count, the whole record fails.
    if (record.attachmentMeta.size != record.attachments) throw FirstTurnAttachmentsMissing()
    return record.attachmentMeta.map { descriptor ->
        val file = File(descriptor.path)
        // Empty files always fail; a recorded size of zero or less skips only the size match.
        if (!file.isFile || file.length() <= 0L || descriptor.sizeBytes > 0L && descriptor.sizeBytes != file.length()) {
            throw FirstTurnAttachmentsMissing()
        }
        val kind = attachmentKind(descriptor.mimeType, descriptor.name)
        // Only images are held as bytes; other kinds carry an empty array and the file reference.
        PendingAttachment(
            descriptor.id,
            if (kind == AttachmentKind.IMAGE) file.readBytes() else ByteArray(0),
            descriptor.mimeType,
            descriptor.name,
            stagedFile = if (kind == AttachmentKind.IMAGE) null else file
        )
    }
}
