package com.elderex.client.data.auth

import kotlinx.serialization.Serializable

/**
 * The signed-in account on this install. modelSyncGeneration changes when the account's synced
 * model preferences are reset, so caches keyed by it miss afterwards.
 */
@Serializable
data class AccountSession(
    val baseUrl: String,
    val accountId: String,
    val installationId: String,
    val modelSyncGeneration: String,
    val accountEmail: String? = null,
    val selectedDeviceId: String? = null,
)
