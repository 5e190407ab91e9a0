/*
 * Persists a message with an unknown delivery outcome as an unsent record flagged unconfirmed.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.repository.UnsentRecord

internal suspend fun ChatViewModel.rememberUnconfirmed(
    token: String?,
    messageId: String,
    text: String,
    atts: List<PendingAttachment>
) {
    // With no token, nothing is saved.
    val t = token ?: return
    // The error code is fixed to the unknown-outcome value whatever the cause.
    unsentStore.save(
        UnsentRecord(
            token = t,
            messageId = messageId,
            text = text,
            code = AppErrorCode.MESSAGE_OUTCOME_UNKNOWN.value,
            attachments = atts.size,
            attachmentMeta = stageUnsentAttachments(atts),
            updatedAt = System.currentTimeMillis(),
            deliveryUnconfirmed = true
        )
    )
}
