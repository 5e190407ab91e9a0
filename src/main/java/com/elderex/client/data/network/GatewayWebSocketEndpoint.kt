/*
 * Bundles a WebSocket URL with an optional bearer token and account identifiers, each defaulting
 * to null.
 */
package com.elderex.client.data.network

data class GatewayWebSocketEndpoint(
    val url: String,
    val bearerToken: String? = null,
    val accountDeviceId: String? = null,
    val accountId: String? = null,
)
