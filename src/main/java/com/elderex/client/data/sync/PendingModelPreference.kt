/*
 * Serializable record of one queued model preference operation, with an optional error code and
 * migration id.
 */
package com.elderex.client.data.sync

import com.elderex.client.data.network.ModelPreferenceOperationDto
import kotlinx.serialization.Serializable

@Serializable
data class PendingModelPreference(
    val operation: ModelPreferenceOperationDto,
    val errorCode: String? = null,
    val migrationId: String? = null,
)
