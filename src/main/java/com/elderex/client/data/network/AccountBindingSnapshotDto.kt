/*
 * Serializable pairing of a state string with an optional binding, defaulting to null when absent.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class AccountBindingSnapshotDto(
    val state: String,
    val binding: AccountActiveBindingDto? = null,
)
