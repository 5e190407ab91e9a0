/*
 * Serializable connection health snapshot; missing fields decode as lost business and control
 * links and an unknown local state.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class AccountConnectionHealthDto(
    val version: Int = 1,
    val business: String = "lost",
    val control: String = "lost",
    val local: String = "unknown",
    val localReason: String = "unavailable",
    val healthAgeMs: Long = 60_000L
)
