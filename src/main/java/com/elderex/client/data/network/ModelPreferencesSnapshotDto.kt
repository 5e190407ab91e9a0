package com.elderex.client.data.network

import kotlinx.serialization.Serializable

/**
 * One page of synced model preferences. version, revision, cursor and lease are required, so a
 * body without them fails to decode instead of resetting the cache.
 */
@Serializable
data class ModelPreferencesSnapshotDto(
    val version: Int,
    val revision: String,
    val cursor: String,
    val lease: String,
    val hasMore: Boolean = false,
    val rows: List<ModelPreferenceDto> = emptyList(),
)
