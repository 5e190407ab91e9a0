/*
 * Carries one project folder to and from JSON via kotlinx serialization.
 */
package com.elderex.client.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProjectFolderDto(
    val path: String,
    val label: String? = null,
    @SerialName("is_primary") val isPrimary: Boolean = false,
)
