/*
 * Serializable directory entry, where absent fields default to empty strings and a non-directory.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class FsEntryDto(
    val name: String = "",
    val path: String = "",
    val isDirectory: Boolean = false,
)
