package com.elderex.client.data.auth

/** Address and session token of a directly configured gateway. */
data class GatewayConfig(val baseUrl: String, val token: String)
