package com.elderex.client.data.network

import kotlinx.serialization.Serializable

/** The signed-in account as the account service names it; the email is absent for some sign-ins. */
@Serializable
data class AccountDto(
    val id: String,
    val email: String? = null,
)
