/*
 * A flow collector that discards every ServerEvent it receives.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.network.ServerEvent

import kotlinx.coroutines.flow.FlowCollector

private val IgnoringEventCollector = FlowCollector<ServerEvent> {}
