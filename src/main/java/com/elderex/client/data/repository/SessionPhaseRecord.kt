package com.elderex.client.data.repository

import kotlinx.serialization.Serializable

/**
 * Persisted UI state of a session (idle, streaming, clarify, approval,
 * offline, failed).
 */
@Serializable
data class SessionPhaseRecord(
    val v: Int = 1,
    val sessionId: String = "",
    val profile: String? = null,
    val deviceId: String? = null,
    /** Compact phase name. */
    val phase: String = "",
    val phaseBeforeReconnect: String? = null,
    /** Wall-clock ms when phase was last updated. */
    val occurredAt: Long = 0,
    /** Timestamp of the last run event seen for this phase. */
    val lastEventAt: Long = 0,
    /** Timestamp of the last terminal event. */
    val lastTerminalAt: Long = 0,
    val runStartedAt: Long? = null,
    val todoDone: Int = 0,
    val todoTotal: Int = 0,
    val clarify: PersistedClarify? = null,
)
