/*
 * Serializable result of a messaging test, where missing fields decode as ok false and null state
 * and message.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class MessagingTestDto(
    val ok: Boolean = false,
    val state: String? = null,
    val message: String? = null,
)
