package com.elderex.client.data.network

import kotlinx.serialization.Serializable

/** Both fields may be absent, so a bare `{"error":{}}` still decodes. */
@Serializable
data class AccountErrorDto(
    val code: String? = null,
    val correlationId: String? = null,
)
