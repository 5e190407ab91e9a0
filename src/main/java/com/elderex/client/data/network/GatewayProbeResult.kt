package com.elderex.client.data.network

/** Outcome of `GET /api/status`, one case per branch of the startup screen. */
sealed class GatewayProbeResult {
    data object Reachable : GatewayProbeResult()

    data class Unauthorized(val code: Int) : GatewayProbeResult()

    data object AccountDeviceUnavailable : GatewayProbeResult()

    data class InvalidEndpoint(val code: Int) : GatewayProbeResult()

    /** A 5xx; [message] is the body's `"error"` string, which the startup screen reads as its code. */
    data class ServerFailure(val code: Int, val message: String?) : GatewayProbeResult() {
        val statusCode: Int get() = code
        val errorCode: String? get() = message
    }

    data class Unreachable(val cause: String) : GatewayProbeResult()
}
