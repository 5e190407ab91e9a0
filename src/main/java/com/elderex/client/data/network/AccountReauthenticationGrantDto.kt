/*
 * Serializable record of a reauthentication grant, its scope and its expiry as a string.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
internal data class AccountReauthenticationGrantDto(
    val grant: String,
    val scope: String,
    val expiresAt: String,
)
