/*
 * Probes a gateway's status endpoint and turns the outcome into a GatewayProbeResult. A device id
 * routes the GET to that device's path with a bearer header; otherwise it goes to /api/status with
 * the session-token header. The call runs blocking with a 12-second limit, and the HTTP code picks
 * the result. Other exceptions become Unreachable, while cancellation is rethrown.
 */
package com.elderex.client.data.network

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.Request

/** Reachability probe against `GET /api/status`; the session token is sent only when not blank. */
internal suspend fun HermesRestApi.probeStatusFor(baseUrl: String, token: String, deviceId: String? = null): GatewayProbeResult {
    val response = try {
        // An account's device answers under its route on the account service, with the bearer.
        val builder = Request.Builder()
            .url(baseUrl.trimEnd('/') + (deviceId?.let { "/v2/devices/${encode(it)}/status" } ?: "/api/status"))
            .get()
        // A blank token sends no auth header, so the probe can still tell Reachable from
        // Unauthorized.
        if (token.isNotBlank()) {
            if (deviceId != null) builder.header("Authorization", "Bearer $token") else builder.header("X-Hermes-Session-Token", token)
        }
        okHttp.newCall(builder.build()).apply {
            // The call timeout spans the whole call, from connecting through reading the body.
            timeout().timeout(12, TimeUnit.SECONDS)
        }.execute()
    } catch (error: CancellationException) {
        // Rethrown so that coroutine cancellation is not reported as Unreachable.
        throw error
    } catch (error: Exception) {
        return GatewayProbeResult.Unreachable(error::class.java.simpleName)
    }

    return try {
        // use closes the response on every branch.
        response.use { result ->
            when {
                result.isSuccessful -> GatewayProbeResult.Reachable
                result.code == 401 || result.code == 403 -> GatewayProbeResult.Unauthorized(result.code)
                // A 5xx body such as {"error":"busy"} gives the message busy, and a non-JSON body
                // or a missing field gives null.
                result.code in 500..599 -> GatewayProbeResult.ServerFailure(
                    code = result.code,
                    message = runCatching {
                        ((json.parseToJsonElement(result.body!!.string()) as? JsonObject)
                            ?.get("error") as? JsonPrimitive)
                            ?.content
                    }.getOrNull(),
                )
                else -> GatewayProbeResult.InvalidEndpoint(result.code)
            }
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        GatewayProbeResult.Unreachable(error::class.java.simpleName)
    }
}
