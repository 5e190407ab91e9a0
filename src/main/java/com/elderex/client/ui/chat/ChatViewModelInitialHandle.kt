package com.elderex.client.ui.chat

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Waits up to 12.5 s for the handle from [gateForSend], then resumes with the stored id if none arrived.
 * Any failure on the way also falls back to resuming.
 */
internal suspend fun ChatViewModel.initialHandle(
    expectedStoredId: String,
    expectedProfile: String,
    gateForSend: CompletableDeferred<String>,
): String {
    try {
        // A timeout yields null rather than throwing, so it falls through to resuming with the
        // stored id.
        val handle = withTimeoutOrNull(12_500L) {
            awaitGate(gateForSend)
        }
        return handle ?: resumeForSend(expectedStoredId, expectedProfile)
    } catch (e: CancellationException) {
        // If this coroutine itself was cancelled, ensureActive rethrows; only cancellation from
        // elsewhere, such as a cancelled gate, falls back to resuming.
        currentCoroutineContext().ensureActive()
        return resumeForSend(expectedStoredId, expectedProfile)
    } catch (e: Exception) {
        return resumeForSend(expectedStoredId, expectedProfile)
    }
}
