/*
 * Invoking it rebuilds the given unsent record's pending attachments by delegating to the chat
 * view model.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.repository.UnsentRecord

private class RestoredUnsentAttachments(
    private val model: ChatViewModel,
    private val record: UnsentRecord,
) {
    suspend operator fun invoke(): List<PendingAttachment> = model.restoreUnsentAttachments(record)
}
