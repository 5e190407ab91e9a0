/*
 * Filters a server-event stream for one chat before handing events to the downstream collector.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.network.ServerEvent

import kotlinx.coroutines.flow.FlowCollector

class SessionEventFilterCollector(
    private val downstream: FlowCollector<ServerEvent>,
    private val viewModel: ChatViewModel,
) : FlowCollector<ServerEvent> {
    override suspend fun emit(value: ServerEvent) {
        when {
            // Events with no session id pass through; the rest must match the live or stored
            // session id, both read anew on each emit.
            value.sessionId == null -> downstream.emit(value)
            value.sessionId == viewModel.sessionId || value.sessionId == viewModel.storedSessionId -> downstream.emit(value)
            else -> Unit
        }
    }
}
