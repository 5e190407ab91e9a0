package com.elderex.client.data.network

import kotlinx.serialization.Serializable

/** A desktop bound to the account; access is "owner" when this account may change it. */
@Serializable
data class AccountDeviceDto(
    val deviceId: String,
    val access: String? = null,
    val desktopDisplayName: String? = null,
)
