package com.elderex.client.data.progress

/** Stable identity for one session on one server/profile. */
data class SessionRuntimeKey(
    val profile: String?,
    val sessionId: String,
    val deviceId: String? = null,
)
