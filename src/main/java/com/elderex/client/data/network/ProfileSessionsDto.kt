/*
 * Holds one decoded sessions response: the sessions, a total, per-profile counts, raw JSON errors,
 * and an optional offset and limit.
 */
package com.elderex.client.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every field has a default, so a key missing from the input still decodes.
 */
@Serializable
data class ProfileSessionsDto(
    val sessions: List<SessionDto> = emptyList(),
    val total: Int = 0,
    @SerialName("profile_totals") val profileTotals: Map<String, Int> = emptyMap(),
    val errors: List<JsonElement> = emptyList(),
    val offset: Int? = null,
    val limit: Int? = null,
)
