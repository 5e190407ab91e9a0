/*
 * Wraps a server event flow so that each collection goes through ServerEventFilterCollector, which
 * drops events for other sessions.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.network.ServerEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ServerEventFilter(
    private val source: Flow<ServerEvent>,
    private val model: ChatViewModel,
) : Flow<ServerEvent> {
    override suspend fun collect(collector: FlowCollector<ServerEvent>) {
        // Session ids are read from the model on each event, so a session switch applies to later
        // events.
        source.collect(ServerEventFilterCollector(collector, model))
    }
}
