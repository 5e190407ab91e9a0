package com.elderex.client.data.network

/** A JSON-RPC error answer of the gateway; [code] is the RPC error code, 0 when nothing was sent. */
open class GatewayRpcException(val code: Int, message: String) : Exception(message)
