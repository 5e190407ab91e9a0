/*
 * Serializable profile entry pairing name and avatar revision strings with an AccountDto.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class AccountProfileSyncEntityDto(
    val nameRevision: String,
    val avatarRevision: String,
    val account: AccountDto,
)
