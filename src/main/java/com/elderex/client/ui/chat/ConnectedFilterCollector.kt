/*
 * Forwards only Connected connection states to the wrapped collector and drops every other state.
 */
package com.elderex.client.ui.chat

internal class ConnectedFilterCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<com.elderex.client.data.network.ConnectionState>,
) : kotlinx.coroutines.flow.FlowCollector<com.elderex.client.data.network.ConnectionState> {
    override suspend fun emit(value: com.elderex.client.data.network.ConnectionState) {
        // A non-Connected value returns without emitting, so downstream never sees it.
        if (value is com.elderex.client.data.network.ConnectionState.Connected) collector.emit(value)
    }
}
