/*
 * Wraps a connection-state flow so that collecting it yields only Connected states, by routing
 * each emission through ConnectedFilterCollector.
 */
package com.elderex.client.ui.chat

internal class ConnectedFilterFlow(
    private val source: kotlinx.coroutines.flow.Flow<com.elderex.client.data.network.ConnectionState>,
) : kotlinx.coroutines.flow.Flow<com.elderex.client.data.network.ConnectionState> {
    override suspend fun collect(
        collector: kotlinx.coroutines.flow.FlowCollector<com.elderex.client.data.network.ConnectionState>,
    ) {
        // Each collect call starts a separate collection of source.
        source.collect(ConnectedFilterCollector(collector))
    }
}
