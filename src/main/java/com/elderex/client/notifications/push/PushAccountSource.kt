/*
 * Exposes a flow of push identities and suspends to fetch an optional account control connection.
 */
package com.elderex.client.notifications.push

import com.elderex.client.data.auth.AccountControlConnection
import kotlinx.coroutines.flow.Flow

interface PushAccountSource {
    val identity: Flow<PushIdentity>
    suspend fun controlConnection(): AccountControlConnection?
}
