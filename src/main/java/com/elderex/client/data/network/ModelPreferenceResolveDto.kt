/*
 * Serializable wrapper that holds a single preference row under the JSON key "row".
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class ModelPreferenceResolveDto(
    val row: ModelPreferenceDto
)
