/*
 * Serializable installation record on an account; all four string fields are required.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class AccountInstallationDto(
    val id: String,
    val kind: String,
    val platform: String,
    val displayName: String,
)
