/*
 * Decodes the profile list: a wrapper around profiles, each with a name and an optional default
 * flag.
 */
package com.elderex.client.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A profile whose answer has no is_default key decodes as not default.
 */
@Serializable
data class ProfileDto(
    val name: String,
    @SerialName("is_default") val isDefault: Boolean = false,
)

/** `GET /api/profiles` wraps its list. */
@Serializable
internal data class ProfilesDto(val profiles: List<ProfileDto> = emptyList())
