package com.elderex.client.di

import com.elderex.client.data.auth.AccountConnection
import com.elderex.client.data.auth.AccountDeviceRouteMode
import com.elderex.client.data.network.GatewayWebSocketEndpoint
import java.net.URLEncoder
import kotlin.text.Charsets

const val GATEWAY_PING_INTERVAL_SECONDS = 45L

/** Builds the gateway WebSocket endpoint for the account's device route mode. */
fun accountWebSocketEndpoint(account: AccountConnection): GatewayWebSocketEndpoint {
    val path = when (account.deviceRouteMode) {
        AccountDeviceRouteMode.SINGLE_BINDING -> "/api/ws"
        // URLEncoder uses form encoding, turning spaces into '+'; swapping them for %20 keeps a
        // space in deviceId valid inside a path segment.
        AccountDeviceRouteMode.EXPLICIT_DEVICE -> "/v2/devices/" +
            URLEncoder.encode(account.deviceId, Charsets.UTF_8.name()).replace("+", "%20") + "/ws"
    }
    // Trimming prevents a doubled slash when baseUrl ends in '/'.
    return GatewayWebSocketEndpoint(account.baseUrl.trimEnd('/') + path, account.bearer, account.deviceId, account.accountId)
}
