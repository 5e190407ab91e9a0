/*
 * Serializable wrapper for an optional root path, where an absent field yields null.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class FsGitRootDto(
    val root: String? = null,
)
