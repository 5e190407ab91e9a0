/*
 * Serializable pairing of a status string with one ModelPreferenceDto row.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class ModelPreferenceResultDto(
    val status: String,
    val row: ModelPreferenceDto
)
