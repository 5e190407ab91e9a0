/*
 * Serializable capability numbers; each field falls back to zero when missing from decoded input.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class ModelPreferencesCapabilityDto(
    val version: Int = 0,
    val maxModels: Int = 0,
    val retentionDays: Int = 0
)
