/*
 * Suspends until the chat connection reports Connected, publishing a Loading state for each
 * connection update it sees along the way.
 */
package com.elderex.client.ui.startup

import com.elderex.client.data.network.ConnectionState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach

internal class ConnectedWaiter(
    private val model: StartupViewModel,
    private val reason: StartupReason,
) {
    /**
     * Every update, including the matching one, sets the phase: CONNECTION while disconnected and
     * INITIAL_DATA once connected.
     */
    suspend fun run() = model.chat.connectionState
        .onEach { connection ->
            model._state.value = StartupUiState.Loading(
                reason,
                if (connection is ConnectionState.Connected) StartupPhase.INITIAL_DATA else StartupPhase.CONNECTION,
            )
        }
        .first { it is ConnectionState.Connected }
}
