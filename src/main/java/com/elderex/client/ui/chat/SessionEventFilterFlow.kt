package com.elderex.client.ui.chat

import com.elderex.client.data.network.ServerEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Only events addressed to THIS chat's live or resumed session. */
class SessionEventFilterFlow(
    private val source: Flow<ServerEvent>,
    private val viewModel: ChatViewModel,
) : Flow<ServerEvent> {
    /**
     * The ids are read from the view model per event, not once, so a session switch applies
     * mid-stream.
     */
    override suspend fun collect(collector: FlowCollector<ServerEvent>) =
        source.collect(SessionEventFilterCollector(collector, viewModel))
}
