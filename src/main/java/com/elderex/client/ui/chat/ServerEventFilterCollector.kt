package com.elderex.client.ui.chat

import com.elderex.client.data.network.ServerEvent
import kotlinx.coroutines.flow.FlowCollector

/** Passes on events without a session and events for the current or the stored session. */
internal class ServerEventFilterCollector(
    private val downstream: FlowCollector<ServerEvent>,
    private val model: ChatViewModel,
) : FlowCollector<ServerEvent> {
    override suspend fun emit(value: ServerEvent) {
        // Both session ids are read on every event, so a change to either takes effect on the next
        // event without rebuilding the flow.
        if (value.sessionId == null || value.sessionId == model.sessionId || value.sessionId == model.storedSessionId) {
            downstream.emit(value)
        }
    }
}
