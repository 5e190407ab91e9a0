package com.elderex.client.data.network

import kotlinx.serialization.Serializable

/** The desktop this installation is bound to; its name is absent until the desktop reports one. */
@Serializable
data class AccountActiveBindingDto(
    val deviceId: String,
    val desktopDisplayName: String? = null,
)
