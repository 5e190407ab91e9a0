/*
 * Serializable legacy capability; a missing appTokenAccepted field decodes as true.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class AccountLegacyCapabilityDto(
    val appTokenAccepted: Boolean = true,
)
