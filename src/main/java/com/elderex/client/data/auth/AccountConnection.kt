/*
 * Groups base URL, bearer token, device id, route mode and optional account id.
 */
package com.elderex.client.data.auth

data class AccountConnection(
    val baseUrl: String,
    val bearer: String,
    val deviceId: String,
    val deviceRouteMode: AccountDeviceRouteMode,
    val accountId: String? = null,
)
