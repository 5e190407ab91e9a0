/*
 * Sends one user prompt with its attachments, as an extension of ChatViewModel. The message is
 * first shown with uploading attachments, either in the runtime store when a runtime key exists or
 * in the view model state otherwise, and image entries are then replaced by cached copies. After a
 * live handle is obtained within 25 seconds and the conversation is confirmed unchanged, the turn
 * is submitted, and a submitStarted flag set through callbacks decides how cancellation and
 * timeouts are handled. Failures are mapped to an AppError code, kept as an unsent message for
 * retry, and shown as failed delivery and failed transfers, while any pending recreated session id
 * is published whatever the outcome.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.network.GatewayReadinessTimeoutException
import com.elderex.client.data.network.GatewayResponseTimeoutException
import com.elderex.client.data.network.GatewayRpcException
import com.elderex.client.data.progress.SessionRunPhase
import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.data.repository.SessionAccessState
import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import com.elderex.client.domain.DeliveryState
import com.elderex.client.domain.FileTransferState
import com.elderex.client.domain.ImageTransferState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * gateForSend is only handed to initialHandle, and expectedToken is only used when a cancelled
 * send is recorded as unsent.
 */
private suspend fun ChatViewModel.dispatchPrompt(
    atts: List<PendingAttachment>,
    expectedKey: SessionRuntimeKey?,
    expectedStoredId: String,
    text: String,
    expectedProfile: String,
    messageId: String,
    expectedToken: String,
    gateForSend: CompletableDeferred<String>,
) {
    // Set and cleared by the submit callbacks and read only in the catch blocks, to tell a send
    // that never left from one whose outcome is unknown.
    var submitStarted = false
    try {
        // Every IMAGE attachment becomes a ChatImage and every other kind a ChatFile, both
        // starting as UPLOADING before anything is sent.
        val outgoingImages = atts.filter { it.kind == AttachmentKind.IMAGE }
            .map { ChatImage(id = it.id, mimeType = it.mimeType, state = ImageTransferState.UPLOADING) }
        val outgoingFiles = atts.filter { it.kind != AttachmentKind.IMAGE }
            .map {
                ChatFile(it.id, it.name, it.mimeType, it.sizeBytes, state = FileTransferState.UPLOADING)
            }
        // The target is chosen by the current runtimeKey; with no runtime the message goes
        // straight into the view model state.
        val activeKeyForOutgoing = runtimeKey
        if (activeKeyForOutgoing != null) {
            runtimeStore.beginPrompt(activeKeyForOutgoing, text, outgoingImages, outgoingFiles, messageId)
        } else {
            mutateState { it.withUserMessage(text, outgoingImages, outgoingFiles, messageId) }
        }

        if (outgoingImages.isNotEmpty()) {
            // Each image is cached in attachment order and the message's image list is swapped
            // wholesale for the results, so the count matches outgoingImages.
            val cached = atts.filter { it.kind == AttachmentKind.IMAGE }.map { att ->
                mediaRepository.cacheOutgoing(att.id, att.bytes, att.mimeType)
            }
            // Unlike the insertion above, this step picks its target by expectedKey rather than
            // the current runtimeKey.
            if (expectedKey != null) {
                runtimeStore.updateUserImages(expectedKey, messageId) { cached }
            } else {
                mutateState { state ->
                    state.copy(messages = state.messages.map {
                        if (it.id == messageId) it.copy(images = cached) else it
                    })
                }
            }
        }

        // Wait for the live handle of the active conversation, for at most 25 seconds.
        DebugLog.log("session", "send($expectedStoredId) waiting for live handle")
        // A timeout is a TimeoutCancellationException, which is a CancellationException, so
        // rewrapping it sends it to the general failure branch and the message is marked failed
        // instead of being treated as a cancellation.
        val resolvedHandle = try {
            withTimeout(25_000L) {
                initialHandle(expectedStoredId, expectedProfile, gateForSend)
            }
        } catch (timeout: TimeoutCancellationException) {
            throw IllegalStateException("live handle preparation timed out", timeout)
        }
        // A pending recreated session id still counts as the same conversation.
        if (storedSessionId != expectedStoredId && storedSessionId != pendingRecreatedId) {
            throw IllegalStateException("conversation changed before send")
        }
        // Prefer the runtime's current, non-blank live handle over the one
        // resolved above.
        val activeKey = runtimeKey
        val runtimeHandle = activeKey?.let { key ->
            runtimeStore.runtimes.value[key]?.liveHandle
                ?.takeIf(String::isNotBlank)
        }
        // Falls back to resolvedHandle when there is no runtime or its handle is null or blank.
        val activeHandle = runtimeHandle ?: resolvedHandle

        // The slash decision is made against this single snapshot of the command list.
        val commandSnapshot = commandsForSend(text)
        val slash = isKnownSlashCommand(text, commandSnapshot)
        // The current storedSessionId is passed, which after the check above may be the pending
        // recreated id rather than the original one.
        submitTurnWithRecovery(
            activeHandle = activeHandle,
            expectedStoredId = storedSessionId,
            expectedProfile = expectedProfile,
            text = text,
            slash = slash,
            attachments = atts,
            messageId = messageId,
            onSubmitStarted = { submitStarted = true },
            onSubmitFinished = { submitStarted = false },
        )
        // Sent: the staged copies are no longer needed.
        atts.forEach { it.stagedFile?.delete() }
        // Reached only when the submit returned without throwing.
        updateDelivery(messageId, DeliveryState.SENT)
        forgetUnsent(messageId)
    } catch (e: CancellationException) {
        // Nothing has been submitted yet, so the message is stored for retry with a retryable
        // error, tagged with expectedToken.
        if (!submitStarted) {
            val reused = AppError(
                AppErrorCode.MESSAGE_SEND_FAILED,
                retryable = true,
                detail = "cancelled before prompt submission",
                phase = "prompt_prepare",
            )
            rememberUnsent(messageId, ChatViewModel.FailedSend(text, atts, reused), expectedToken)
            // Picks the runtime whose chat already holds this message id, falling back to
            // expectedKey, and updates no runtime if both are null.
            val captured = runtimeStore.runtimes.value.entries.firstOrNull { (_, runtime) ->
                runtime.chat.messages.any { it.id == messageId }
            }?.key ?: expectedKey

            // This path has not sent anything yet: mark the message as failed
            // in the runtime that holds it.
            if (captured != null) {
                runtimeStore.updateChat(captured) { chat ->
                    val repaired = if (chat.messages.any { it.id == messageId }) chat else {
                        chat.withUserMessage(text, messageId = messageId)
                    }
                    repaired.copy(messages = repaired.messages.map { message ->
                        if (message.id != messageId) message else message.copy(
                            delivery = DeliveryState.FAILED,
                            images = message.images.map { image ->
                                image.copy(state = ImageTransferState.FAILED)
                            },
                            files = message.files.map { file ->
                                file.copy(state = FileTransferState.FAILED)
                            },
                        )
                    })
                }
                val runtime = runtimeStore.runtimes.value[captured]
                // The local run is ended only when that runtime is submitting, or reconnecting
                // from a submitting phase, so runtimes in other phases are left alone.
                val submittingOwner = runtime?.phase == SessionRunPhase.SUBMITTING ||
                    (runtime?.phase == SessionRunPhase.RECONNECTING &&
                        runtime.phaseBeforeReconnect == SessionRunPhase.SUBMITTING)
                if (submittingOwner) runtimeStore.finishLocal(captured)
            }
        } else {
            // Cancelled after the submit started: let the runtime store
            // reconcile the delivery.
            expectedKey?.let(runtimeStore::requestReuseReconcile)
        }
        // Rethrown so the cancellation still reaches the caller.
        throw e
    } catch (e: Exception) {
        // An acknowledgement timeout after the submit started is not treated
        // as a failure; the runtime store reconciles the delivery instead.
        if (submitStarted && e is GatewayResponseTimeoutException) {
            DebugLog.log("session", "send($expectedStoredId) acknowledgement timed out; reconciling delivery")
            expectedKey?.let(runtimeStore::requestReuseReconcile)
            return
        }
        // code -32001 = response too large for the session.
        val rpcCode = (e as? GatewayRpcException)?.code
        val sessionGone = e is ChatViewModel.SessionGoneException
        // Besides choosing the code, this publishes OWNED_ELSEWHERE to the session access state.
        val sessionOwnedElsewhere = rpcCode == 4090
        if (sessionOwnedElsewhere) {
            _sessionAccessState.value = SessionAccessState.OWNED_ELSEWHERE
        }
        // The transport could not finish its handshake within the readiness window.
        val handshakeStalled = e is GatewayReadinessTimeoutException
        // 5028 = a PDF rendering dependency is missing on the gateway.
        val pdfRenderDependencyMissing = rpcCode == 5028
        val sessionTooLarge = rpcCode == -32001
        // Both checks read the HTTP status of an upload failure's response, and a 503 counts as
        // busy only when its message contains the given marker.
        val uploadServerLimit = (e as? UploadHttpFailure)?.response?.code == 413
        val uploadBusy = ((e as? UploadHttpFailure)?.response)
            ?.takeIf { it.code == 503 && it.message?.contains("HR-FILE-009") == true } != null
        // When several flags hold, the first matching branch decides the code.
        val code = when {
            uploadServerLimit -> AppErrorCode.UPLOAD_SERVER_LIMIT
            uploadBusy -> AppErrorCode.UPLOAD_BUSY
            sessionGone -> AppErrorCode.SESSION_NOT_FOUND
            sessionOwnedElsewhere -> AppErrorCode.SESSION_OWNED_ELSEWHERE
            handshakeStalled -> AppErrorCode.HANDSHAKE_TIMEOUT
            pdfRenderDependencyMissing -> AppErrorCode.PDF_RENDER_DEPENDENCY_MISSING
            sessionTooLarge -> AppErrorCode.SESSION_TOO_LARGE
            else -> AppErrorCode.MESSAGE_SEND_FAILED
        }
        // Errors for a gone session, a missing PDF dependency, a too-large session or an upload
        // over the server limit are not retryable, while busy uploads, stalled handshakes and
        // ownership conflicts stay retryable. The detail puts the RPC code first when there is
        // one, for example "-32001 " followed by the message.
        val error = AppError(
            code,
            retryable = !sessionGone && !pdfRenderDependencyMissing &&
                !sessionTooLarge && !uploadServerLimit,
            detail = rpcCode?.let { "$it ${e.message}" } ?: e.message,
            phase = "prompt_submit",
        )
        DebugLog.log(
            "session",
            "send($expectedStoredId) failed: ${rpcCode?.let { "$it " } ?: ""}${e.message}",
        )
        // Keeps the text and attachments so the message can be resent.
        rememberUnsent(
            messageId,
            ChatViewModel.FailedSend(text, atts, error),
        )
        // Only images still uploading are failed, and the others keep their state.
        updateSentImages(messageId) { images ->
            images.map {
                if (it.state == ImageTransferState.UPLOADING) {
                    it.copy(state = ImageTransferState.FAILED)
                } else it
            }
        }
        // READY files are failed too, since the message carrying them was not sent.
        updateSentFiles(messageId) { files ->
            files.map {
                if (
                    it.state == FileTransferState.UPLOADING ||
                    it.state == FileTransferState.READY
                ) {
                    it.copy(state = FileTransferState.FAILED)
                } else it
            }
        }
        updateDelivery(
            messageId,
            // A conversation that is gone can never be delivered to.
            if (sessionGone) DeliveryState.UNDELIVERABLE else DeliveryState.FAILED,
        )
        // Ends the local run of the current runtime, or clears isSending when there is no runtime.
        val failedKey = runtimeKey
        if (failedKey != null) runtimeStore.finishLocal(failedKey)
        else mutateState { it.copy(isSending = false) }
    } finally {
        // Publishes a recreated session id once the send has ended,
        // whatever the outcome.
        pendingRecreatedId?.let {
            // The field is cleared before the id is emitted, so a later send does not publish it
            // again.
            pendingRecreatedId = null
            _recreatedSessionId.value = it
        }
    }
}
