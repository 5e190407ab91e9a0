package com.elderex.client.data.network

import kotlinx.serialization.Serializable

/** The signed-in account as the account service names it; email and name are absent until known. */
@Serializable
data class AccountDto(
    val id: String,
    val email: String? = null,
    val displayName: String? = null,
)
