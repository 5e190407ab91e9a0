/*
 * Adapts AccountApi to the push registration interface. Each call uses the connection's base URL
 * and bearer, and the provider is always "fcm".
 */
package com.elderex.client.di

import com.elderex.client.data.auth.AccountControlConnection
import com.elderex.client.data.network.AccountApi
import com.elderex.client.notifications.push.PushRegistrationApi

internal class AccountPushRegistrationApi(private val api: AccountApi) : PushRegistrationApi {
    /**
     * False when the capabilities lack a push section or providers list, or the list lacks "fcm";
     * == true turns null into false.
     */
    override suspend fun serverSupportsFcm(baseUrl: String): Boolean =
        api.capabilities(baseUrl).push?.providers?.contains("fcm") == true
    override suspend fun register(connection: AccountControlConnection, token: String) =
        api.putPushRegistration(connection.baseUrl, connection.bearer, "fcm", token)
    override suspend fun unregister(connection: AccountControlConnection) =
        api.deletePushRegistration(connection.baseUrl, connection.bearer)
}
