/*
 * Uploads a request body under a given name and returns the server's path, name and size. An
 * optional SendTransportOwner taken from the coroutine context is checked before and after the
 * call is built. A stale route throws GatewayRequestNotSentException before anything is sent. When
 * DebugLog is enabled, timings are logged for a thrown failure, an error status, a missing path
 * and success. The name and size fall back to the caller's values when the response omits them.
 */
package com.elderex.client.data.network

import com.elderex.client.data.diagnostics.DebugLog
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal suspend fun CoroutineScope.uploadArtifactBody(
    api: HermesRestApi,
    name: String,
    body: okhttp3.RequestBody,
    expectedSize: Long,
): UploadedArtifact {
    // URLEncoder uses form encoding, so spaces become "+".
    val path = "/api/files/upload?name=${java.net.URLEncoder.encode(name, "UTF-8")}"
    // Without an owner there are no route checks, and the device id is null.
    val owner = coroutineContext[SendTransportOwner.Key]
    if (owner != null && !owner.isCurrent()) throw GatewayRequestNotSentException("send route changed")
    val request = api.builder(path, owner?.route?.deviceId, owner)
        .post(body)
        .build()
    val call = api.clientFor(request).newBuilder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()
        .newCall(request)
    // This sets a 10-minute limit on the whole call, on top of the per-phase timeouts.
    call.timeout().timeout(10, TimeUnit.MINUTES)
    // Checked again just before execution, since the route may change while the call is built.
    if (owner != null && !owner.isCurrent()) throw GatewayRequestNotSentException("send route changed")
    val t0 = System.currentTimeMillis()
    val response = try {
        call.execute()
    } catch (e: Throwable) {
        val elapsed = System.currentTimeMillis() - t0
        if (DebugLog.isEnabled()) {
            DebugLog.log("rest", "POST $path ✗ ${e::class.java.simpleName}: ${e.message} (${elapsed}ms) ${expectedSize}b · net=${NetworkTransports.current()}")
        }
        // The exception is rethrown unchanged after logging.
        throw e
    }
    response.use { response ->
        val elapsedMs = System.currentTimeMillis() - t0
        // The whole body is read before the status check, so error text can go into the exception.
        val raw = response.body!!.string()
        if (!response.isSuccessful) {
            if (DebugLog.isEnabled()) {
                DebugLog.log(
                    "rest",
                    "POST $path ← ${response.code} (${elapsedMs}ms) ${expectedSize}b ${raw.take(200)}",
                )
            }
            // A blank error body becomes, for example, "HTTP 413".
            throw HermesApiException(response.code, raw.ifBlank { "HTTP ${response.code}" })
        }
        val payload = api.json.parseToJsonElement(raw).jsonObject
        val uploadedPath = payload["path"]?.jsonPrimitive?.content
            ?: run {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("rest", "POST $path ← ${response.code} (${elapsedMs}ms) ${expectedSize}b upload response contained no path")
                }
                // Code 0 marks a missing path in a successful response, not an HTTP status.
                throw HermesApiException(0, "upload response contained no path")
            }
        if (DebugLog.isEnabled()) {
            // Only the last segment of the returned path is logged.
            DebugLog.log(
                "rest",
                "POST $path ← ${response.code} (${elapsedMs}ms) ${expectedSize}b → " +
                    java.io.File(uploadedPath).name,
            )
        }
        val returnedName = payload["name"]?.jsonPrimitive?.content ?: name
        // A size that is missing or not numeric falls back to expectedSize.
        val returnedSize = payload["size"]?.jsonPrimitive?.content?.toLongOrNull() ?: expectedSize
        return UploadedArtifact(uploadedPath, returnedName, returnedSize)
    }
}
