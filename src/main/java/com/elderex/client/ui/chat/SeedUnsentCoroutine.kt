/*
 * Restores the stored unsent messages for one session token into the chat screen. execute first
 * waits for any active send on the key and for the pending unsent write. It then walks each stored
 * record and skips records that belong to other accounts or that were already handled. Unconfirmed
 * deliveries come back as UNCONFIRMED messages. Other records become FailedSend entries, restore
 * their composer draft and attachments, and are shown as FAILED. After every suspension it
 * rechecks the session id and token and stops if either changed. Updates go to the runtime store
 * when a key exists and otherwise to the view model's own state.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.data.repository.UnsentRecord
import com.elderex.client.domain.DeliveryState
import com.elderex.client.ui.sessions.pendingAttachmentsFor
import kotlinx.coroutines.withContext

internal class SeedUnsentCoroutine(
    private val key: SessionRuntimeKey?,
    private val viewModel: ChatViewModel,
    private val token: String,
    private val sessionId: String,
) {
    suspend fun execute() {
        // Waiting here means the records read below already reflect any send or unsent write that
        // was still running.
        key?.let { viewModel.runtimeStore.activeSend(it)?.join() }
        viewModel.unsentWriteJob?.join()
        for (record in viewModel.unsentStore.readAll(token)) {
            // Records without a conversation always pass. Only records tied to a different account
            // than the current session are skipped.
            if (
                record.conversation != null &&
                record.conversation.accountId != viewModel.accountSessions?.session?.value?.accountId
            ) {
                continue
            }
            // If the session or token changed, this restore is stale, so it stops entirely rather
            // than writing into another session's state.
            if (
                viewModel.storedSessionId != sessionId ||
                viewModel.unsentToken != token
            ) {
                return
            }
            // Messages already removed or already registered as failed are not restored again,
            // which keeps repeated runs from duplicating them.
            if (
                token to record.messageId in viewModel.removedUnknownNotices ||
                record.messageId in viewModel.failedSends
            ) {
                continue
            }
            // Unconfirmed records never become FailedSend entries. They are shown as UNCONFIRMED
            // only when no delivery receipt has been recorded for them.
            if (record.deliveryUnconfirmed) {
                if (
                    !viewModel.runtimeStore.hasDeliveryReceipt(
                        token = token,
                        messageId = record.messageId,
                    )
                ) {
                    val update = { state: ChatUiState ->
                        state.withRestoredUserMessage(
                            text = record.text,
                            messageId = record.messageId,
                            delivery = DeliveryState.UNCONFIRMED,
                        )
                    }
                    if (key != null) viewModel.runtimeStore.updateChat(key, update) else viewModel.mutateState(update)
                }
                continue
            }
            val restored = withContext(viewModel.defaultDispatcher) {
                // Any exception while rebuilding attachments becomes null, which is treated below
                // as lost attachments.
                runCatching { pendingAttachmentsFor(record) }.getOrNull()
            }
            if (
                viewModel.storedSessionId != sessionId ||
                viewModel.unsentToken != token
            ) {
                return
            }
            // Falls back to the view model's own messages when there is no key or no runtime
            // exists for it.
            val visibleMessages = key?.let { viewModel.runtimeStore.runtimes.value[it]?.chat?.messages }
                ?: viewModel._state.value.messages
            // A message already shown under this id is left alone, unless it is FAILED; FAILED
            // messages are restored again.
            if (
                visibleMessages.any {
                    it.id == record.messageId && it.delivery != DeliveryState.FAILED
                }
            ) {
                continue
            }

            // For example, a record with 2 attachments whose rebuild threw counts as lost. A
            // record with 0 attachments never does.
            val serializedMessagesLost = record.attachments > 0 && restored == null
            val error = if (serializedMessagesLost) {
                AppError(
                    code = AppErrorCode.UNSENT_ATTACHMENTS_LOST,
                    retryable = false,
                    operation = "prompt_submit",
                )
            } else {
                AppError(
                    code = AppErrorCode.entries.firstOrNull { it.value == record.code }
                        ?: AppErrorCode.MESSAGE_SEND_FAILED,
                    retryable = record.retryable && !serializedMessagesLost,
                    operation = "prompt_submit",
                )
            }
            viewModel.failedSends[record.messageId] = ChatViewModel.FailedSend(
                text = record.text,
                messages = restored.orEmpty(),
                error = error,
            )
            // Without a composer there is no draft to restore, so the message is only marked
            // FAILED.
            val composer = record.composer ?: run {
                markFailed(record)
                continue
            }
            val attachments = withContext(viewModel.defaultDispatcher) {
                viewModel.restoreUnsentAttachments(record, composer)
            }
            if (
                viewModel.storedSessionId != sessionId ||
                viewModel.unsentToken != token
            ) {
                return
            }
            // Reread after the suspension. If the entry was removed meanwhile, the record is
            // skipped.
            val failed = viewModel.failedSends[record.messageId] ?: continue
            // When attachments cannot be restored, the draft text comes back with an
            // attachments-lost error. Withdrawn records stop here and are not marked FAILED.
            if (serializedMessagesLost || attachments == null) {
                viewModel.unsentComposer = ChatViewModel.UnsentComposerState(
                    messageId = record.messageId,
                    failed = failed,
                    withdrawn = composer.withdrawn,
                )
                viewModel._editingUnsentId.value = record.messageId
                viewModel._composerRecoveryError.value =
                    AppError(AppErrorCode.UNSENT_ATTACHMENTS_LOST, retryable = false)
                viewModel._initialDraft.value = composer.text
                if (composer.withdrawn) continue
            } else {
                viewModel.unsentComposer = ChatViewModel.UnsentComposerState(
                    messageId = record.messageId,
                    failed = failed,
                    withdrawn = composer.withdrawn,
                )
                // A withdrawn composer is not edited. Its failed entry and runtime message are
                // removed, so it survives only as the draft.
                viewModel._editingUnsentId.value =
                    if (composer.withdrawn) null else record.messageId
                viewModel.mutateState { it.copy(pendingAttachments = attachments) }
                viewModel._initialDraft.value = composer.text
                if (composer.withdrawn) {
                    viewModel.failedSends.remove(record.messageId)
                    key?.let { viewModel.runtimeStore.removeMessage(it, record.messageId) }
                    continue
                }
            }
            markFailed(record)
        }
    }

    /**
     * Uses the same key-or-state routing as the unconfirmed path, but with FAILED delivery.
     */
    private fun markFailed(record: UnsentRecord) {
        val update = { state: ChatUiState ->
            state.withRestoredUserMessage(
                text = record.text,
                messageId = record.messageId,
                delivery = DeliveryState.FAILED,
            )
        }
        if (key != null) viewModel.runtimeStore.updateChat(key, update) else viewModel.mutateState(update)
    }

}
