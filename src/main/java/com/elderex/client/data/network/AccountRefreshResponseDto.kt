/*
 * Serializable response body that nests the account tokens under a session field.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
internal data class AccountRefreshResponseDto(
    val session: AccountTokensDto,
)
