/*
 * A GatewayRpcException that always carries code 0 and the caller's message.
 */
package com.elderex.client.data.network

class GatewayRequestNotSentException(message: String) :
    GatewayRpcException(code = 0, message = message)
