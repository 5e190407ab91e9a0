package com.elderex.client.data.network

import kotlinx.serialization.Serializable

/**
 * What the account service offers. Every block is optional, so an older server that lacks one
 * decodes with that feature switched off.
 */
@Serializable
data class AccountCapabilitiesDto(
    val accountAuth: AccountAuthCapabilityDto = AccountAuthCapabilityDto(),
    val push: AccountPushCapabilityDto? = null,
    val dataSync: AccountDataSyncCapabilityDto? = null,
    val legacy: AccountLegacyCapabilityDto? = null,
)

/** modelPreferencesSync is absent when the server does not sync model preferences. */
@Serializable
data class AccountAuthCapabilityDto(
    val modelPreferencesSync: ModelPreferencesCapabilityDto? = null,
)
