/*
 * Serializable list of account devices, plus an owned-device limit.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class AccountDevicesResponseDto(
    val items: List<AccountDeviceDto> = emptyList(),
    val maxOwnedDevices: Int = 3,
)
