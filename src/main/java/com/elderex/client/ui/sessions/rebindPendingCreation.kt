package com.elderex.client.ui.sessions

import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.repository.PendingSendConversation
import com.elderex.client.data.repository.SessionReadStore
import com.elderex.client.data.repository.UnsentRecord

/**
 * Binds the server-assigned session id to the pending creation record,
 * recomputing its read token and marking it as a retryable failed send.
 */
internal suspend fun SessionsViewModel.rebindPendingCreation(
    record: UnsentRecord,
    profile: String,
    conversation: PendingSendConversation,
    id: String
) {
    // The old token identifies the stored record, so it is kept before the copy replaces it.
    val empty = record.token
    // The token depends on the new session id, so it changes once the id is bound.
    val token = SessionReadStore.token(profile, id, conversation.deviceId)
    val queued = conversation.copy(
        sessionId = id,
        localCreation = false
    )
    // Marked as a failed, retryable send that is no longer in flight.
    val bound = record.copy(
        token = token,
        code = AppErrorCode.MESSAGE_SEND_FAILED.value,
        retryable = true,
        conversation = queued
    )
    unsentStore.bindCreation(empty, bound)
    // Clear the list feedback shown for this message.
    runtimeStore.updateSendListFeedback(record.messageId) { null }
}
