package com.elderex.client.ui.chat

import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.repository.UnsentRecord

internal suspend fun ChatViewModel.rememberUnconfirmed(
    token: String?,
    messageId: String,
    text: String,
    atts: List<PendingAttachment>
) {
    // Without a token, nothing is recorded.
    val t = token ?: return
    // The send outcome is unknown, so the record requires a delivery check; attachments are
    // staged, not marked lost.
    unsentStore.save(
        UnsentRecord(
            token = t,
            localId = messageId,
            text = text,
            errorCode = AppErrorCode.MESSAGE_OUTCOME_UNKNOWN.value,
            attachmentsLost = false,
            originalAttachmentCount = atts.size,
            deferredAttachments = stageUnsentAttachments(atts),
            timestamp = System.currentTimeMillis(),
            requiresDeliveryCheck = true
        )
    )
}
