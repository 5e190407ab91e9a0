/*
 * Picks the session to send into: the gate's value if it arrives within 12.5 seconds, otherwise a
 * resumed session.
 */
package com.elderex.client.ui.chat

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

/** Waits briefly for the send gate, falling back to resuming the session for the send. */
internal suspend fun ChatViewModel.sendTurnInitialHandle(
    expectedStoredId: String,
    expectedProfile: String,
    gate: CompletableDeferred<String?>,
): String? = try {
    // A timeout and a null gate value both fall through to resumeForSend.
    withTimeoutOrNull(12500L) { awaitSendGate(gate) }
        ?: resumeForSend(expectedStoredId, expectedProfile)
} catch (cancelled: CancellationException) {
    // Rethrows only if this coroutine itself is cancelled; a cancelled gate still falls back to
    // resuming.
    currentCoroutineContext().ensureActive()
    resumeForSend(expectedStoredId, expectedProfile)
} catch (error: Exception) {
    resumeForSend(expectedStoredId, expectedProfile)
}
