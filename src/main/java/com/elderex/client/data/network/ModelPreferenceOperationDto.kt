/*
 * Serializable record setting one field of a provider and model preference to an arbitrary JSON
 * value, tagged with its base revision.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ModelPreferenceOperationDto(
    val opId: String,
    val lease: String,
    val provider: String,
    val model: String,
    val field: String,
    val baseRevision: String,
    val value: JsonElement
)
