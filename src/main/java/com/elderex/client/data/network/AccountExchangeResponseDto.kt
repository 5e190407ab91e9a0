/*
 * Serializable response bundling account, installation and session token objects; decoding fails
 * unless all three are present.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
internal data class AccountExchangeResponseDto(
    val account: AccountDto,
    val installation: AccountInstallationDto,
    val session: AccountTokensDto,
)
