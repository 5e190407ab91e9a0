/*
 * Serializable access and refresh tokens, each with its own expiry as a string, all fields
 * required.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
internal data class AccountTokensDto(
    val accessToken: String,
    val accessExpiresAt: String,
    val refreshToken: String,
    val refreshExpiresAt: String,
)
