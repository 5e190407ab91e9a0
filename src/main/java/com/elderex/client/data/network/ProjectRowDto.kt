package com.elderex.client.data.network

import kotlinx.serialization.Serializable

/** A project of the gateway: its id, its name and the folders its sessions run in. */
@Serializable
data class ProjectRowDto(
    val id: String,
    val name: String,
    val folders: List<ProjectFolderDto> = emptyList(),
)
