/*
 * Turns connection updates into startup attempts: an immediate retry when a connection returns
 * after a failure, or a delayed recovery when it drops.
 */
package com.elderex.client.ui.startup

import com.elderex.client.data.network.ConnectionState
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionCollector(
    private val model: StartupViewModel,
) : FlowCollector<ConnectionState> {
    override suspend fun emit(connection: ConnectionState) {
        val failed = model._state.value as? StartupUiState.Failed
        // A returning connection retries a failed startup at once unless initial data failed; any
        // Failed state stops handling here.
        if (connection is ConnectionState.Connected && failed != null) {
            if (failed.failure != StartupFailure.INITIAL_DATA_FAILED) {
                model.startAttempt(failed.reason, debounceMs = 0L)
            }
            return
        }
        // Recovery needs foreground, no connection, a Hidden state, no active attempt and a
        // configuration.
        if (
            !model.appForeground ||
            connection is ConnectionState.Connected ||
            model._state.value !is StartupUiState.Hidden ||
            model.attemptJob?.isActive == true ||
            !model.hasConnectionConfiguration()
        ) return
        model.startAttempt(StartupReason.CONNECTION_RECOVERY, debounceMs = 3_000L)
    }
}
