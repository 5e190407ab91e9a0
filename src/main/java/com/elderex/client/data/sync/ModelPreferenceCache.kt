/*
 * Serializable cached state for one generation of model preferences: the accepted rows at a string
 * revision, plus the cursor, lease, queued pending edits and ids of completed operations.
 */
package com.elderex.client.data.sync

import com.elderex.client.data.network.ModelPreferenceDto
import kotlinx.serialization.Serializable

@Serializable
internal data class ModelPreferenceCache(
    val generation: String,
    val revision: String = "0",
    val cursor: String = "",
    val lease: String = "",
    val rows: List<ModelPreferenceDto> = emptyList(),
    val pending: List<PendingModelPreference> = emptyList(),
    val completedOps: List<String> = emptyList(),
)
