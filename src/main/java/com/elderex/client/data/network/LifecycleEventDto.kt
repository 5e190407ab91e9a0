package com.elderex.client.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One run-lifecycle change of a session on a device; [phase] is a SessionRunPhase name. */
@Serializable
data class LifecycleEventDto(
    val id: String,
    @SerialName("session_id") val sessionId: String,
    val profile: String? = null,
    val phase: String,
    @SerialName("device_id") val deviceId: String? = null,
)

/** Events past the asked cursor, oldest first, and the cursor that follows the last of them. */
@Serializable
data class LifecycleEventPageDto(
    val events: List<LifecycleEventDto> = emptyList(),
    val cursor: String? = null,
)
