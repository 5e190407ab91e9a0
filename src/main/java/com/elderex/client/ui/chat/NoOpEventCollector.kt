/*
 * Discards every server event it receives; collecting with it just drains the flow.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.network.ServerEvent

import kotlinx.coroutines.flow.FlowCollector

internal object NoOpEventCollector : FlowCollector<ServerEvent> {
    override suspend fun emit(value: ServerEvent) {}
}
