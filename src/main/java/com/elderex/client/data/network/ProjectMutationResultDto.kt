/*
 * Wraps an optional project row; a missing JSON field decodes as null.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class ProjectMutationResultDto(
    val project: ProjectRowDto? = null,
)
