/*
 * Runs one outgoing chat turn. If a send owner or onPrepared callback is given, it first saves the
 * text and staged attachments to unsentStore, then shows the message with uploading placeholders.
 * It waits up to 25 seconds for a live handle and applies any first-turn model and reasoning
 * choices before calling submitTurnWithRecovery. Three Ref cells carry shared state: the submit
 * callbacks write them and the catch blocks read them to mark the message failed or unconfirmed,
 * or to leave it alone. The finally block always frees the pending-send slot and publishes any
 * recreated session id.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.auth.AccountRoutingContext
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.network.GatewayReadinessTimeoutException
import com.elderex.client.data.network.GatewayRpcException
import com.elderex.client.data.network.SendTransportOwner
import com.elderex.client.data.progress.SessionRunPhase
import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.data.repository.ModelSwitchResult
import com.elderex.client.data.repository.PendingSendConversation
import com.elderex.client.data.repository.SessionAccessState
import com.elderex.client.data.repository.UnsentRecord
import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import com.elderex.client.domain.DeliveryState
import com.elderex.client.domain.FileTransferState
import com.elderex.client.domain.ImageTransferState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref

/**
 * Outbound prompt pipeline: journal the turn and its attachments, show it as
 * uploading, wait for a live handle, apply first-turn settings, then submit
 * with recovery. Failures and cancellations leave the message recoverable.
 */
internal suspend fun ChatViewModel.sendTurn(
    owner: SendTransportOwner?,
    onPrepared: ((AppError?) -> Unit)?,
    expectedToken: String?,
    atts: List<PendingAttachment>,
    messageId: String,
    text: String,
    route: AccountRoutingContext?,
    expectedKey: SessionRuntimeKey?,
    expectedStoredId: String?,
    firstSettings: FirstTurn?,
    expectedProfile: String?,
    onDelivered: (() -> Unit)?,
    manager: AccountSessionManager?,
    gateForSend: CompletableDeferred<String>,
    pending: ChatViewModel.PendingSend,
    requireSendOwner: (SendTransportOwner?) -> Unit,
) {
    // Passed to commitSendTurn and reset to false by the rollback callback; the catch blocks use
    // it to tell an unknown outcome (UNCONFIRMED plus reconcile) from a plain failure.
    val submitStarted = Ref.BooleanRef()
    // Passed to acknowledgeSend; once true, a cancellation is rethrown as is and any other error
    // is swallowed, so the delivery state is left untouched.
    val acknowledged = Ref.BooleanRef()
    // Holds the saved record only after saveForDelivery returns, so it stays null when saving is
    // skipped or fails; commitSendTurn receives it.
    val durablePreparation = Ref.ObjectRef<UnsentRecord?>()
    try {
        // The caller-supplied guard is re-run after each suspending step; anything it throws lands
        // in the outer catch while submitStarted is still false.
        requireSendOwner(owner)
        // Saving the turn happens only for owned sends or sends with a preparation callback; other
        // turns go straight to display.
        if (owner != null || onPrepared != null) {
            try {
                // A null token throws here and is handled below as a save failure, not as a send
                // failure.
                val token = checkNotNull(expectedToken)
                val attachments = stageUnsentAttachments(atts)
                // Every attachment must produce saved metadata; for example, three attachments
                // yielding two entries aborts the save.
                check(attachments.size == atts.size) { "message attachments were not saved" }
                requireSendOwner(owner)
                // The stored conversation is present only with a route; a null stored id becomes
                // an empty string and the cwd falls back to the workspace cwd.
                val preparation = UnsentRecord(
                    token = token,
                    messageId = messageId,
                    text = text,
                    code = AppErrorCode.MESSAGE_SEND_FAILED.value,
                    attachments = atts.size,
                    attachmentMeta = attachments,
                    updatedAt = System.currentTimeMillis(),
                    conversation = route?.let { routing ->
                        PendingSendConversation(
                            routing.accountId,
                            routing.deviceId,
                            expectedProfile,
                            expectedStoredId.orEmpty(),
                            firstSettings?.cwd ?: _workspace.value?.cwd,
                        )
                    },
                )
                unsentStore.saveForDelivery(preparation)
                durablePreparation.element = preparation
                requireSendOwner(owner)
            } catch (cancelled: CancellationException) {
                // Cancellation skips the save-failure handling and reaches the outer cancellation
                // branch.
                throw cancelled
            } catch (error: Exception) {
                // The turn could not be journaled: report it without sending.
                val failure = AppError(AppErrorCode.MESSAGE_JOURNAL_FAILED, true)
                // With a callback, only the caller learns of the failure; otherwise the turn is
                // remembered as a failed send and, when a runtime key exists, shown as a FAILED
                // user message.
                if (onPrepared != null) {
                    onPrepared(failure)
                } else {
                    rememberUnsent(messageId, ChatViewModel.FailedSend(text, atts, failure), expectedToken)
                    runtimeKey?.let { key ->
                        runtimeStore.updateChat(key) {
                            it.withUserMessage(text, messageId = messageId)
                                .withDelivery(messageId, DeliveryState.FAILED)
                        }
                    }
                }
                // Nothing was submitted; the finally block still runs.
                return
            }
            // Only the ids of this turn's attachments are removed, so attachments added to the
            // draft meanwhile stay pending.
            val admitted = atts.mapTo(LinkedHashSet()) { it.id }
            mutateState { state ->
                state.copy(pendingAttachments = state.pendingAttachments.filterNot { it.id in admitted })
            }
            // A null error signals successful preparation; the draft-clear job is then awaited
            // before the message is shown.
            onPrepared?.invoke(null)
            draftClearJob?.join()
        }
        // Attachments split by kind: IMAGE becomes an image placeholder and every other kind a
        // file placeholder.
        val outgoingImages = atts
            .filter { it.kind == AttachmentKind.IMAGE }
            .map {
                ChatImage(
                    id = it.id,
                    mimeType = it.mimeType,
                    state = ImageTransferState.UPLOADING,
                )
            }
        val outgoingFiles = atts
            .filter { it.kind != AttachmentKind.IMAGE }
            .map {
                ChatFile(
                    id = it.id,
                    name = it.name,
                    mimeType = it.mimeType,
                    sizeBytes = it.sizeBytes,
                    state = FileTransferState.UPLOADING,
                )
            }
        // With a runtime key the prompt is begun through runtimeStore, which owns that chat's
        // state; without one the message is added to local view state.
        val key = runtimeKey
        if (key != null) {
            runtimeStore.beginPrompt(key, text, outgoingImages, outgoingFiles, messageId)
        } else {
            mutateState { it.withUserMessage(text, outgoingImages, outgoingFiles, messageId) }
        }
        // Replace the uploading placeholders with the locally cached images.
        if (outgoingImages.isNotEmpty()) {
            // Each image is cached from its in-memory bytes, and the results replace the message's
            // image list as a whole.
            val cached = atts
                .filter { it.kind == AttachmentKind.IMAGE }
                .map { mediaRepository.cacheOutgoing(it.id, it.bytes, it.mimeType) }
            if (expectedKey != null) {
                runtimeStore.updateUserImages(expectedKey, messageId) { cached }
            } else {
                mutateState { state ->
                    state.copy(
                        messages = state.messages.map { message ->
                            if (message.id == messageId) message.copy(images = cached) else message
                        },
                    )
                }
            }
        }
        // The handle comes from gateForSend, which another part of the send flow completes.
        DebugLog.log("session", "send($expectedStoredId) waiting for live handle")
        val initialHandle = try {
            // TimeoutCancellationException is a CancellationException, so it is rethrown as
            // IllegalStateException to take the failure path instead of the cancellation path.
            withTimeout(25_000L) { gateForSend.await() }
        } catch (timeout: TimeoutCancellationException) {
            throw IllegalStateException("live handle preparation timed out", timeout)
        }
        requireSendOwner(owner)
        // The send is aborted if the stored session id matches neither the expected id nor a
        // pending recreated id.
        check(
            storedSessionId == expectedStoredId ||
                storedSessionId == pendingRecreatedId,
        ) { "conversation changed before send" }
        if (firstSettings != null) {
            // Apply the first-turn model and reasoning choices to the live session.
            if (firstSettings.model != null && firstSettings.provider != null) {
                // The false flag is passed unchanged; a ConfirmationRequired result opens the
                // model sheet and aborts the turn as a retryable MESSAGE_SEND_FAILED.
                when (val result = chat.switchSessionModel(initialHandle, firstSettings.provider, firstSettings.model, false)) {
                    ModelSwitchResult.ConfirmationRequired -> {
                        _modelSheet.value = ChatViewModel.ModelSheetUi(
                            confirmation = ChatViewModel.ModelConfirmation(
                                firstSettings.provider,
                                firstSettings.model,
                                false,
                            ),
                        )
                        throw IllegalStateException("Model selection requires confirmation")
                    }
                    is ModelSwitchResult.Applied -> {
                        _currentModel.value = firstSettings.model
                        _currentProvider.value = firstSettings.provider
                        _explicitSessionOverride.value = true
                    }
                    // A deferred switch leaves the current model, provider and override flags
                    // unchanged.
                    ModelSwitchResult.Deferred -> Unit
                }
            }
            firstSettings.reasoning?.let { level ->
                chat.reasoningSet(initialHandle, level)
                _reasoningEffort.value = level
            }
            // The identity check clears the pending settings only if no newer settings object
            // replaced them during the send.
            if (pendingFirstTurnSettings === firstSettings) pendingFirstTurnSettings = null
        }
        // Prefer a handle the runtime picked up meanwhile over the initial one.
        val currentHandle = runtimeKey
            ?.let { runtimeStore.runtimes.value[it] }
            ?.liveHandle
            ?.takeIf { it.isNotBlank() }
            ?: initialHandle
        // The slash-command check uses the command list returned for this text.
        val isSlash = isKnownSlashCommand(text, commandsForSend(text))
        // The caller's context is captured so the callbacks run by submitTurnWithRecovery can
        // check this coroutine's cancellation.
        val sendContext = coroutineContext
        submitTurnWithRecovery(
            currentHandle,
            storedSessionId,
            expectedProfile,
            text,
            isSlash,
            atts,
            messageId,
            {
                commitSendTurn(sendContext, durablePreparation, messageId, text, atts, expectedToken, submitStarted, pending, owner)
            },
            {
                // The rollback callback clears both flags, so a later error counts as a plain
                // failure rather than an unknown outcome.
                submitStarted.element = false
                pending.submitted = false
            },
            {
                // Throws before the remote attachment upload begins if this send was cancelled.
                sendContext.ensureActive()
                pending.remoteAttachmentStarted = true
            },
            {
                acknowledgeSend(acknowledged, messageId, expectedKey, expectedToken)
            },
        )
        // Delivered: drop the staged copies and any earlier failure record.
        for (attachment in atts) attachment.stagedFile?.delete()
        // The delivery callback runs on the IO dispatcher.
        if (onDelivered != null) {
            withContext(Dispatchers.IO) { onDelivered() }
        }
        // A successful send clears any earlier failure recorded under the same message id.
        failedSends.remove(messageId)
    } catch (cancelled: CancellationException) {
        // Once acknowledged, cancellation propagates without changing the message.
        if (acknowledged.element) throw cancelled
        // Before submission the turn can safely be offered for resend, so it is kept as a failed
        // send.
        if (!submitStarted.element) {
            val error = AppError(
                AppErrorCode.MESSAGE_SEND_FAILED,
                true,
                "cancelled before prompt submission",
                "prompt_prepare",
            )
            // Only keep the unsent copy while the same account is still signed in.
            if (route == null || manager?.session?.value?.accountId == route.accountId) {
                rememberUnsent(messageId, ChatViewModel.FailedSend(text, atts, error), expectedToken)
            }
            // Searches all runtimes for the message and falls back to expectedKey when none
            // contains it.
            val cancelledKey = runtimeStore.runtimes.value.entries
                .firstOrNull { entry -> entry.value.chat.messages.any { it.id == messageId } }
                ?.key
                ?: expectedKey
            if (cancelledKey != null) {
                runtimeStore.updateChat(cancelledKey) { state ->
                    val shown = if (state.messages.any { it.id == messageId }) {
                        state
                    } else {
                        state.withUserMessage(text, messageId = messageId)
                    }
                    shown.copy(
                        messages = shown.messages.map { message ->
                            if (message.id == messageId) {
                                message.copy(
                                    delivery = DeliveryState.FAILED,
                                    images = message.images.map { it.copy(state = ImageTransferState.FAILED) },
                                    files = message.files.map { it.copy(state = FileTransferState.FAILED) },
                                )
                            } else {
                                message
                            }
                        },
                    )
                }
                val runtime = runtimeStore.runtimes.value[cancelledKey]
                // The local run is ended only when this send left it SUBMITTING, directly or from
                // a reconnect that began while submitting.
                if (runtime?.phase == SessionRunPhase.SUBMITTING ||
                    (runtime?.phase == SessionRunPhase.RECONNECTING &&
                        runtime.phaseBeforeReconnect == SessionRunPhase.SUBMITTING)
                ) {
                    runtimeStore.finishLocal(cancelledKey)
                }
            }
        } else {
            // Cancelled after submission started: delivery is unknown, so the message is marked
            // UNCONFIRMED and a reconcile is requested.
            if (expectedKey != null) {
                runtimeStore.updateUserDelivery(expectedKey, messageId, DeliveryState.UNCONFIRMED)
            } else {
                mutateState { it.withDelivery(messageId, DeliveryState.UNCONFIRMED) }
            }
            expectedKey?.let { runtimeStore.requestReuseReconcile(it) }
        }
        // The cancellation is always rethrown after local cleanup.
        throw cancelled
    } catch (error: Exception) {
        // Errors after acknowledgement are ignored because the server already accepted the turn.
        if (acknowledged.element) return
        // Same unknown-outcome handling as a cancellation after submission; the error is not
        // reported.
        if (submitStarted.element) {
            DebugLog.log("session", "send($expectedStoredId) outcome unknown; reconciling delivery")
            if (expectedKey != null) {
                runtimeStore.updateUserDelivery(expectedKey, messageId, DeliveryState.UNCONFIRMED)
            } else {
                mutateState { it.withDelivery(messageId, DeliveryState.UNCONFIRMED) }
            }
            expectedKey?.let { runtimeStore.requestReuseReconcile(it) }
            return
        }
        // Errors are classified by type and code; for example, a GatewayRpcException with code
        // 4090 also marks session access as OWNED_ELSEWHERE.
        val rpcCode = (error as? GatewayRpcException)?.code
        val gone = error is ChatViewModel.SessionGoneException
        val ownedElsewhere = rpcCode == 4090
        if (ownedElsewhere) _sessionAccessState.value = SessionAccessState.OWNED_ELSEWHERE
        val handshakeStalled = error is GatewayReadinessTimeoutException
        val pdfDependencyMissing = rpcCode == 5028
        val responseTooLarge = rpcCode == -32001
        val serverUploadLimit = (error as? UploadHttpFailure)?.response?.code == 413
        // Busy requires status 503 and a message containing that marker; a 503 without it falls
        // through to MESSAGE_SEND_FAILED.
        val uploadBusy = (error as? UploadHttpFailure)?.response?.let { response ->
            response.code == 503 && response.message?.contains("HR-FILE-009") == true
        } == true
        // The first matching case wins, so upload status checks take priority over session and RPC
        // checks.
        val code = when {
            serverUploadLimit -> AppErrorCode.UPLOAD_SERVER_LIMIT
            uploadBusy -> AppErrorCode.UPLOAD_BUSY
            gone -> AppErrorCode.SESSION_NOT_FOUND
            ownedElsewhere -> AppErrorCode.SESSION_OWNED_ELSEWHERE
            handshakeStalled -> AppErrorCode.HANDSHAKE_TIMEOUT
            pdfDependencyMissing -> AppErrorCode.PDF_RENDER_DEPENDENCY_MISSING
            responseTooLarge -> AppErrorCode.SESSION_TOO_LARGE
            else -> AppErrorCode.MESSAGE_SEND_FAILED
        }
        // For example, a 413 upload failure is not retryable, while a busy upload, handshake
        // timeout or owned-elsewhere error stays retryable.
        val retryable = !gone && !pdfDependencyMissing && !responseTooLarge && !serverUploadLimit
        // With an RPC code, the detail becomes the code followed by the message, such as "5028
        // <message>".
        val detail = rpcCode?.let { "$it ${error.message}" } ?: error.message
        val appError = AppError(code, retryable, detail, "prompt_submit")
        DebugLog.log("session", "send($expectedStoredId) failed: ${rpcCode?.let { "$it " } ?: ""}${error.message}")
        // Unlike the cancellation path, no token is passed here.
        rememberUnsent(messageId, ChatViewModel.FailedSend(text, atts, appError))
        updateSentImages(messageId) { images ->
            images.map {
                if (it.state == ImageTransferState.UPLOADING) it.copy(state = ImageTransferState.FAILED) else it
            }
        }
        updateSentFiles(messageId) { files ->
            files.map {
                // Files that reached READY are also marked FAILED, since the turn that referenced
                // them was not delivered.
                if (it.state == FileTransferState.UPLOADING || it.state == FileTransferState.READY) {
                    it.copy(state = FileTransferState.FAILED)
                } else {
                    it
                }
            }
        }
        // A gone session makes the message UNDELIVERABLE; every other failure leaves it FAILED so
        // it can be resent.
        updateDelivery(messageId, if (gone) DeliveryState.UNDELIVERABLE else DeliveryState.FAILED)
        val key = runtimeKey
        // The local run is closed through runtimeStore with a key, otherwise by clearing
        // isSending.
        if (key != null) {
            runtimeStore.finishLocal(key)
        } else {
            mutateState { it.copy(isSending = false) }
        }
    } finally {
        // Release the pending-send slot and publish a recreated session id once the turn ends.
        pendingSends.remove(messageId)
        // Feedback entries are kept only if accepted; the rest are mapped to null.
        runtimeStore.updateSendListFeedback(messageId) { if (it.accepted) it else null }
        // A recreated id is cleared before publishing, so each one is published only once.
        pendingRecreatedId?.let { recreated ->
            pendingRecreatedId = null
            _recreatedSessionId.value = recreated
        }
    }
}
