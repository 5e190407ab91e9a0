package com.elderex.client.notifications.push

import com.elderex.client.data.auth.AccountControlConnection

/**
 * The provider-registration calls the push registration drives. The client posts its token to the
 * selected server.
 */
interface PushRegistrationApi {
    /**
     * Posts the platform token for the account behind the connection.
     */
    suspend fun register(
        connection: AccountControlConnection,
        token: String,
    )

    /**
     * Removes this install's provider registration from the server.
     */
    suspend fun unregister(connection: AccountControlConnection)

    /**
     * Asks the server at [baseUrl] whether it supports FCM push registration.
     */
    suspend fun serverSupportsFcm(baseUrl: String): Boolean
}
