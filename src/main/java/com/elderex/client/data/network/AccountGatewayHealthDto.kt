/*
 * Serializable health payload; latencyMs falls back to null when the field is absent.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class AccountGatewayHealthDto(
    val latencyMs: Long? = null,
)
