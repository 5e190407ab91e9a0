/*
 * Serializable wrapper for a list of messaging platforms, which decodes to an empty list when the
 * field is absent.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class MessagingPlatformsDto(
    val platforms: List<MessagingPlatformDto> = emptyList(),
)
