/*
 * Serializable sync payload; when decoding omits them, hasMore falls back to false and profile to
 * null.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class AccountProfileSyncDto(
    val version: Int,
    val revision: String,
    val cursor: String,
    val hasMore: Boolean = false,
    val profile: AccountProfileSyncEntityDto? = null,
)
