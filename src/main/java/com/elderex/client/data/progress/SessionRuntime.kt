package com.elderex.client.data.progress

import com.elderex.client.ui.chat.ChatUiState

/** Renderable/cacheable state for one isolated session on one device. */
data class SessionRuntime(
    val key: SessionRuntimeKey,
    val liveHandle: String? = null,
    val chat: ChatUiState = ChatUiState.empty(),
    val phase: SessionRunPhase = SessionRunPhase.IDLE,
    val toolName: String? = null,
    val lastEventAt: Long = 0L,
    val startedLocally: Boolean = false,
    val title: String? = null,
    val todoDone: Int = 0,
    val todoTotal: Int = 0,
    val runStartedAt: Long? = null,
    val lastTerminalAt: Long = 0L,
    val occurredAt: Long = 0L,
    /** Pre-reconnect work phase. */
    val phaseBeforeReconnect: SessionRunPhase? = null,
) {
    /** True when any background process in the conversation is still running. */
    val hasRunningProcesses: Boolean get() = chat.backgroundProcesses.any { it.running }

    /** True when any subagent is active. */
    val hasRunningSubagents: Boolean get() = chat.subagents.any { it.active }
    /**
     * Background processes and active subagents count as work even when the phase itself is not
     * active, such as IDLE or COMPLETED_UNREAD. Checks built on this stay true until every process
     * stops and every subagent ends.
     */
    val hasActiveWork: Boolean get() = phase.isActive || hasRunningProcesses || hasRunningSubagents
}
