package com.elderex.client.ui.chat

import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.domain.DeliveryState
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/** Marks the message as acknowledged and sent, then clears its journal entry. */
internal suspend fun ChatViewModel.acknowledgeSend(
    acknowledged: Ref.BooleanRef,
    messageId: String,
    expectedKey: SessionRuntimeKey?,
    expectedToken: String?,
) {
    acknowledged.element = true
    runtimeStore.updateSendListFeedback(messageId) { it.copy(accepted = true) }
    // Uses the current runtime key only when it belongs to the recreated session. Otherwise
    // expectedKey is used, and with neither the delivery state is updated directly.
    val key = runtimeKey?.takeIf { it.sessionId == pendingRecreatedId } ?: expectedKey
    if (key != null) runtimeStore.updateUserDelivery(key, messageId, DeliveryState.SENT)
    else updateDelivery(messageId, DeliveryState.SENT)
    // The receipt and the journal cleanup need the stored token and are skipped without one.
    expectedToken?.also { token ->
        runtimeStore.recordDeliveryReceipt(token, messageId)
        // The journal cleanup runs to completion even if this send is cancelled.
        withContext(NonCancellable) { clearAcknowledgedJournal(token, messageId) }
    }
}
