/*
 * Maps failures from session archive and mutation calls to AppError codes, and performs an archive
 * change through a REST call or a gateway RPC. archiveWithBackend chooses the path by mode and
 * checks the RPC acknowledgement. On an unconfirmed failure it reads the stored flag back before
 * throwing SessionArchiveFailure. Both mapping functions unwrap SessionArchiveFailure, so an error
 * already classified keeps its code.
 */
package com.elderex.client.data.repository

import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.network.GatewayRpcException
import com.elderex.client.data.network.HermesApiException
import com.elderex.client.data.network.SessionArchiveMode
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Client-side refusals become REFUSED: gateway codes 4000–4999, JSON-RPC -32600, -32601 or -32602,
 * and HTTP 4xx except the 408 timeout. Everything else becomes UNCONFIRMED, because the write may
 * have taken effect; for example HTTP 408 or 503, or a failed acknowledgement check.
 */
internal fun archiveFailure(cause: Throwable): AppError {
    if (cause is SessionArchiveFailure) return cause.error
    val rpcRefused = cause is GatewayRpcException &&
        (cause.code in 4_000..4_999 || cause.code in listOf(-32_600, -32_601, -32_602))
    val httpRefused = cause is HermesApiException && cause.code in 400..499 && cause.code != 408
    val code = when {
        rpcRefused || httpRefused -> AppErrorCode.SESSION_ARCHIVE_REFUSED
        else -> AppErrorCode.SESSION_ARCHIVE_UNCONFIRMED
    }
    return AppError(code, retryable = false, detail = cause.message, context = "session_archive")
}

/** Writes the archived flag through the resolved backend. When the outcome cannot be
 * confirmed, the stored flag is read back to verify the change. */
internal suspend fun archiveWithBackend(
    mode: SessionArchiveMode,
    sessionId: String,
    archived: Boolean,
    attemptRpc: suspend () -> JsonObject,
    attemptRest: suspend () -> Unit,
    readArchived: suspend () -> Boolean,
) {
    // UNKNOWN mode fails before any call is made, so nothing is written.
    if (mode == SessionArchiveMode.UNKNOWN) {
        throw SessionArchiveFailure(
            AppError(AppErrorCode.ARCHIVE_INCOMPATIBLE, retryable = false, context = "archive_backend"),
        )
    }
    try {
        if (mode == SessionArchiveMode.AUTHORITY) {
            attemptRest()
            return
        }
        val acknowledgement = try {
            attemptRpc()
        } catch (error: GatewayRpcException) {
            // Fall back to REST only when the gateway reports JSON-RPC "method not found".
            if (error.code != -32_601) throw error
            attemptRest()
            return
        }
        // The reply must carry a non-string boolean archived equal to the requested value and a
        // session_key equal to sessionId. A mismatch throws IllegalStateException, which maps to
        // UNCONFIRMED and leads to the read-back.
        check(
            acknowledgement["archived"]?.jsonPrimitive?.takeUnless { it.isString }?.booleanOrNull == archived &&
                acknowledgement["session_key"]?.jsonPrimitive?.contentOrNull == sessionId,
        ) { "archive acknowledgement mismatch" }
    } catch (error: CancellationException) {
        throw error
    } catch (cause: Exception) {
        val origin = archiveFailure(cause)
        // Refused errors skip verification, since the server rejected the change.
        if (origin.code != AppErrorCode.SESSION_ARCHIVE_UNCONFIRMED) {
            throw SessionArchiveFailure(origin)
        }
        try {
            // A matching read-back counts as success even though the write call failed.
            if (readArchived() == archived) return
        } catch (verification: CancellationException) {
            throw verification
        } catch (_: Exception) {
            // A failed verification is not a successful verification.
        }
        throw SessionArchiveFailure(origin)
    }
}

internal fun sessionMutationFailure(cause: Throwable): AppError {
    if (cause is SessionArchiveFailure) return cause.error
    // Only a 409 carrying the in-use error code gets its own code; any other 409 maps to REFUSED.
    if (cause is HermesApiException && cause.code == 409 &&
        cause.errorCode == AppErrorCode.SESSION_DELETE_IN_USE.value
    ) return AppError(AppErrorCode.SESSION_DELETE_IN_USE, retryable = false, context = "session_mutation")
    val refused = cause is HermesApiException && cause.code in 400..499 && cause.code != 408
    return AppError(
        if (refused) AppErrorCode.SESSION_MUTATION_REFUSED
        else AppErrorCode.SESSION_MUTATION_UNCONFIRMED,
        retryable = false,
        detail = cause.message,
        context = "session_mutation",
    )
}
