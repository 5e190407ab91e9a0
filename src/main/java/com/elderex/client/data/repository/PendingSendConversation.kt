package com.elderex.client.data.repository

import kotlinx.serialization.Serializable

/**
 * The conversation an unsent message belongs to, kept with its record so a send started before the
 * server confirmed the session can be shown in the list and re-bound once the id is known.
 */
@Serializable
data class PendingSendConversation(
    val accountId: String? = null,
    val deviceId: String? = null,
    val profile: String? = null,
    val sessionId: String = "",
    val cwd: String? = null,
    /** True while the session exists only on this device (created, not yet confirmed). */
    val localCreation: Boolean = false,
)
