/*
 * Makes a send durable before it is flagged as submitted. An already prepared unsent record is
 * rewritten as non-retryable with an unknown outcome; otherwise an unconfirmed entry is recorded
 * and awaited. Ownership of the send is checked before the write and again after the flags are
 * set.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.network.SendTransportOwner
import com.elderex.client.data.repository.UnsentRecord
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

/**
 * Records the send in the recovery journal (or remembers it as unconfirmed)
 * before marking it as submitted.
 */
internal suspend fun ChatViewModel.commitSendTurn(
    sendContext: CoroutineContext,
    durablePreparation: Ref.ObjectRef<UnsentRecord?>,
    messageId: String,
    text: String,
    atts: List<PendingAttachment>,
    expectedToken: String?,
    submitStarted: Ref.BooleanRef,
    pending: ChatViewModel.PendingSend,
    owner: SendTransportOwner?,
) {
    // Throws if the send context is already cancelled, so nothing is written for a cancelled send.
    sendContext.ensureActive(); requireSendOwner(owner)
    val prepared = durablePreparation.element
    if (prepared != null) {
        unsentStore.saveForDelivery(
            prepared.copy(
                code = AppErrorCode.MESSAGE_OUTCOME_UNKNOWN.value,
                retryable = false,
                deliveryUnconfirmed = true
            )
        )
    } else {
        // Joining waits for the entry to be written before the submitted flags change.
        rememberUnconfirmed(messageId, text, atts, expectedToken).join()
    }
    submitStarted.element = true
    pending.submitted = true; requireSendOwner(owner)
}
