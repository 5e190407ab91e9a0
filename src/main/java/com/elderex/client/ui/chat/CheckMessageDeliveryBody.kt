package com.elderex.client.ui.chat

import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.progress.ManualHistoryResult
import com.elderex.client.data.progress.SessionRuntimeKey
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * User check for a message that may have lost its reply: probe the session
 * runtime, fetch the session history once, organize it off the calling thread
 * and hand it to the runtime store. A busy result marks the delivery check as
 * failed; otherwise the message's recovery state is updated.
 */
internal suspend fun ChatViewModel.checkMessageDeliveryBody(
    key: SessionRuntimeKey,
    id: String,
    profile: String,
    device: String,
    messageId: String,
) {
    runtimeStore.probe(key, true, true)
    val fetched = sessions.history(id, profile, deviceSessionId = device)
    val history = withContext(defaultDispatcher) {
        organizeHistoryForDisplay(fetched)
    }
    // Fetch and organize suspend; if the check is no longer current, the history is dropped
    // unapplied.
    if (!checkMessageDeliveryStillCurrent(key, messageId)) return
    val result = runtimeStore.acceptManualHistory(key, history)
    val runtime = runtimeStore.runtimes.value[key]
    // State is republished from the runtime even when the result is BUSY.
    runtime?.chat?.let { _state.value = it }
    if (result == ManualHistoryResult.BUSY) {
        deliveryCheckFailed(
            messageId,
            AppError(
                code = AppErrorCode.HISTORY_INCOMPLETE,
                retryable = true,
                detail = "history does not cover the live conversation",
                stage = "delivery_check",
            ),
        )
    } else {
        // Merges into the map, replacing any earlier entry for this message.
        _deliveryRecovery.update {
            it + (messageId to MessageDeliveryRecovery(checked = true))
        }
    }
}
