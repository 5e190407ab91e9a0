/*
 * Runs one startup attempt for the view model: an optional debounce wait and recheck, then the
 * attempt body inside its own coroutine scope.
 */
package com.elderex.client.ui.startup

import com.elderex.client.data.network.ConnectionState
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

internal class StartAttemptRoutine(
    private val debounceMs: Long,
    private val model: StartupViewModel,
    private val reason: StartupReason,
    private val forceReconnect: Boolean,
) {
    suspend fun run() {
        // Only a debounced attempt rechecks the connection before showing progress.
        if (debounceMs > 0L) {
            delay(debounceMs)
            // Already connected and online after the wait means the attempt is dropped and the UI
            // hidden; otherwise progress starts at CONFIGURATION.
            if (model.chat.connectionState.value is ConnectionState.Connected && model.connectivity.isOnline()) {
                model._state.value = StartupUiState.Hidden
                return
            }
            model._state.value = StartupUiState.Loading(reason, StartupPhase.CONFIGURATION)
        }
        // run returns only after any children launched in this scope finish.
        coroutineScope {
            model.startAttemptBody(reason, forceReconnect)
        }
    }
}
