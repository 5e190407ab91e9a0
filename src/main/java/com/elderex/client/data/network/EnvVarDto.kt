package com.elderex.client.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One environment variable of `GET /api/env`; the value itself comes only through reveal. */
@Serializable
data class EnvVarDto(
    @SerialName("is_set") val isSet: Boolean = false,
    @SerialName("redacted_value") val redactedValue: String? = null,
    val description: String? = null,
)
