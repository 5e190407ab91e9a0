package com.elderex.client.data.repository

/** One subagent of a run, as listed beside the chat. */
data class SubagentStatus(
    val id: String,
    val phase: SubagentPhase,
) {
    /** Queued and running subagents still count as work of the session. */
    val active: Boolean get() = phase == SubagentPhase.QUEUED || phase == SubagentPhase.RUNNING
}
