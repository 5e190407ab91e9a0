/*
 * Sends a DELETE for one session, with the request id and expected revision as query parameters.
 * Any non-success response is turned into a HermesApiException.
 */
package com.elderex.client.data.network

import com.elderex.client.data.diagnostics.DebugLog
import kotlinx.serialization.decodeFromString

internal suspend fun HermesRestApi.deleteSessionRequest(
    sessionId: String,
    requestId: String,
    expectedRevision: Int,
    profile: String,
    deviceId: String
) {
    val request = builder(
        "/api/sessions/$sessionId?request_id=${encode(
            requestId
        )}&expected_revision=$expectedRevision${profileParam(profile)}",
        deviceId
    ).delete().build()
    restCall(request).execute().use { response ->
        if (!response.isSuccessful) {
            // Peeks at most 16 KiB, so the response body itself is left unread. A body that is not
            // a valid error envelope yields null rather than throwing.
            val code = runCatching {
                json.decodeFromString<AccountErrorEnvelopeDto>(
                    response.peekBody(16 * 1024).string()
                ).error.code
            }.getOrNull()
            // Only the three listed codes survive. A 409 with any other code, or with none, is
            // reported as "HTTP 409".
            val accountCode = code?.takeIf {
                it in setOf("HR-SESS-027", "HR-SESS-028", "HR-SESS-031")
            }
            if (DebugLog.isEnabled()) {
                DebugLog.log("rest", "session delete status=${response.code} code=${accountCode ?: "unknown"}")
            }
            throw HermesApiException(
                response.code,
                accountCode ?: "HTTP ${response.code}",
                accountCode
            )
        }
    }
}
