/*
 * Bridges an OkHttp asynchronous GET to a suspended coroutine. It resumes with the body text on
 * success, or with an exception on a transport error or a non-success status. Timings are measured
 * from the caller-supplied startedAt. Both callbacks check isActive before resuming, so a
 * continuation that is no longer active is left alone.
 */
package com.elderex.client.data.network

import com.elderex.client.data.diagnostics.DebugLog
import java.io.IOException
import kotlin.coroutines.resumeWithException

/** [okhttp3.Callback] that resumes [HermesRestApi.getRaw] with the response body or the failure. */
internal class GetRawCallback(
    private val startedAt: Long,
    private val continuation: kotlinx.coroutines.CancellableContinuation<String>,
    private val path: String,
    private val api: HermesRestApi,
) : okhttp3.Callback {
    /**
     * On a transport failure, the continuation is resumed with the original IOException unchanged.
     */
    override fun onFailure(call: okhttp3.Call, error: IOException) {
        val ms = System.currentTimeMillis() - startedAt
        if (DebugLog.isEnabled()) {
            DebugLog.log("rest", "GET $path failed=${error.javaClass.simpleName} (${ms}ms) net=${NetworkTransports.current()}")
        }
        if (continuation.isActive) continuation.resumeWithException(error)
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        // The result is built inside use, so the response is closed before resuming. Any exception
        // thrown while reading or decoding becomes a failure result instead of escaping on
        // OkHttp's thread.
        val result =
            try {
                response.use {
                    val ms = System.currentTimeMillis() - startedAt
                    val body = it.body?.string().orEmpty()
                    if (!it.isSuccessful) {
                        val envelope =
                            runCatching { api.json.decodeFromString(AccountErrorEnvelopeDto.serializer(), body).error }.getOrNull()
                        val imageGatewayHtml502 =
                            it.code == 502 && body == """{"error":"hermes_unreachable"}"""
                        // The code is chosen in this order: the envelope code first, then the
                        // fixed code for a 502 whose body is exactly that string, otherwise null.
                        val code = envelope?.code ?: if (imageGatewayHtml502) "HR-CONN-006" else null
                        val requestId =
                            envelope?.correlationId?.takeIf {
                                it.matches(Regex("[0-9a-fA-F]{8}(?:-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}"))
                            }
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("rest", "GET $path ← ${it.code} (${ms}ms) code=${code ?: "unknown"} requestId=${requestId ?: "none"} · net=${NetworkTransports.current()}")
                        }
                        // The message falls back from the code to the body, then to "HTTP
                        // <status>". For example, a 404 with an empty body and no envelope gives
                        // "HTTP 404".
                        return@use Result.failure(HermesApiException(it.code, code ?: body.ifBlank { "HTTP ${it.code}" }, code, requestId))
                    }
                    // Successful requests on quiet paths are logged only when they take at least
                    // 1000 ms.
                    if (!api.isQuietPath(path) || ms >= 1_000) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("rest", "GET $path ← ${it.code} (${ms}ms)")
                        }
                    }
                    Result.success(body)
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        if (continuation.isActive) continuation.resumeWith(result)
    }
}
