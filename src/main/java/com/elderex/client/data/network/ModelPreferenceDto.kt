/*
 * Serializable record holding a provider and model under a key, with a favorite flag, an optional
 * reasoning preset and revision strings.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

/**
 * Only reasoningPreset has a default, so kotlinx decoding fails when any other field is missing.
 */
@Serializable
data class ModelPreferenceDto(
    val key: String,
    val provider: String,
    val model: String,
    val favorite: Boolean,
    val reasoningPreset: String? = null,
    val revision: String,
    val favoriteRevision: String,
    val reasoningRevision: String,
)
