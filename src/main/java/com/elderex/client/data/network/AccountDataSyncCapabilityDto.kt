/*
 * Serializable sync capability; absent fields decode as version zero with no entities.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class AccountDataSyncCapabilityDto(
    val version: Int = 0,
    val entities: List<String> = emptyList()
)
