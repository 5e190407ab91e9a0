package com.elderex.client.data.network

import kotlinx.serialization.Serializable

/** `{"code":"HR-…","correlationId":"…"}` inside an error envelope. */
@Serializable
data class AccountErrorDto(
    val code: String,
    val correlationId: String? = null,
)
