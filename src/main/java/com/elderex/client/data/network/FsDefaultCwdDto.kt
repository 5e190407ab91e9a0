/*
 * Serializable pair of an optional working directory and branch, where absent fields become null.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class FsDefaultCwdDto(
    val cwd: String? = null,
    val branch: String? = null,
)
