package com.elderex.client.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A messaging platform the gateway bridges; [needsAttention] is the gateway's own verdict. */
@Serializable
data class MessagingPlatformDto(
    val id: String,
    val name: String? = null,
    val enabled: Boolean = false,
    val state: String? = null,
    @SerialName("error_message") val errorMessage: String? = null,
    @SerialName("needs_attention") val needsAttention: Boolean = false,
)
