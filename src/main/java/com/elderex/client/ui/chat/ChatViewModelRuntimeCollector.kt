package com.elderex.client.ui.chat

import com.elderex.client.data.progress.SessionRuntime

import kotlinx.coroutines.flow.FlowCollector

/** Mirrors a session runtime into the chat state and adopts its live handle. */
internal class ChatViewModelRuntimeCollector(
    private val viewModel: ChatViewModel,
) : FlowCollector<SessionRuntime> {
    override suspend fun emit(value: SessionRuntime) {
        // Chat state is replaced on every emission, even when the live handle is absent.
        viewModel._state.value = value.chat
        val liveHandle = value.liveHandle
        // A null or blank handle keeps the current sessionId rather than wiping it.
        if (!liveHandle.isNullOrBlank()) viewModel.sessionId = liveHandle
    }
}
