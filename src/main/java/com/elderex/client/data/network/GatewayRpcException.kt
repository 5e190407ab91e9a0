package com.elderex.client.data.network

/** A JSON-RPC error answer of the gateway, or (subclasses) a request the client could not deliver. */
open class GatewayRpcException(val code: Int, message: String) : Exception(message)

/** The socket did not come up within the handshake timeout, so the request was never sent. */
class GatewayReadinessTimeoutException(method: String) :
    Exception("gateway not ready for $method")

/** The request went out but no answer came in time: its outcome is unknown. */
class GatewayResponseTimeoutException(method: String) :
    Exception("no gateway response to $method")
