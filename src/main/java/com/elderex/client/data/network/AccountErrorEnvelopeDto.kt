/*
 * Models a serializable body whose single error field holds an AccountErrorDto.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

/**
 * With no default value, decoding fails when the error key is missing.
 */
@Serializable
data class AccountErrorEnvelopeDto(
    val error: AccountErrorDto,
)
