/*
 * Serializable wrapper holding exactly one account device under the key device.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class AccountDeviceResponseDto(
    val device: AccountDeviceDto,
)
