/*
 * Serializable health payload whose two fields both default to null, so either may be omitted.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class AccountHermesHealthDto(
    val reachable: Boolean? = null,
    val version: String? = null,
)
