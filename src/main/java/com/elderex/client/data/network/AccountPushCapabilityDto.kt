/*
 * Serializable push capability; a missing providers field decodes as an empty list.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class AccountPushCapabilityDto(
    val providers: List<String> = emptyList(),
)
