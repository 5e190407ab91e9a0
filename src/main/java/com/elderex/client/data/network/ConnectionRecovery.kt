/*
 * Turns gateway health results and probe code strings into connection-check AppErrors, and gates
 * recovery to account mode. connectionProbeError parses a code and keeps only connection-prefixed
 * or account-session codes, then sets retryability from a second set. checkError sends each
 * GatewayHealth variant through connectionProbeError or builds a fallback error.
 * recoverAccountConnection asks the client to recover only when sessions use the account
 * transport.
 */
package com.elderex.client.data.network

import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountTransportMode
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode

private val ACCOUNT_CONNECTION_ERRORS = setOf(
    AppErrorCode.ACCOUNT_SESSION_EXPIRED,
    AppErrorCode.ACCOUNT_SESSION_REVOKED,
    AppErrorCode.ACCOUNT_SESSION_REUSED,
    AppErrorCode.ACCOUNT_RATE_LIMITED,
    AppErrorCode.ACCOUNT_DISABLED,
    AppErrorCode.ACCOUNT_SERVICE_UNAVAILABLE,
    AppErrorCode.ACCOUNT_DESKTOP_REQUIRED,
    AppErrorCode.ACCOUNT_DEVICE_REQUIRED,
    AppErrorCode.ACCOUNT_DEVICE_UNAVAILABLE,
)

/**
 * These codes come back with retryable = false. Rate limiting, service unavailability and the
 * desktop requirement are in the account set but not here, so those errors stay retryable.
 */
private val NON_RETRYABLE_CONNECTION_ERRORS = setOf(
    AppErrorCode.ACCOUNT_SESSION_EXPIRED,
    AppErrorCode.ACCOUNT_SESSION_REVOKED,
    AppErrorCode.ACCOUNT_SESSION_REUSED,
    AppErrorCode.ACCOUNT_DISABLED,
    AppErrorCode.ACCOUNT_DEVICE_REQUIRED,
    AppErrorCode.ACCOUNT_DEVICE_UNAVAILABLE,
)

// Maps a probe code to an error only for connection ("HR-CONN-") or account-session codes.
fun connectionProbeError(code: String): AppError? {
    val parsed = AppErrorCode.fromValue(code) ?: return null
    if (!parsed.value.startsWith("HR-CONN-") && parsed !in ACCOUNT_CONNECTION_ERRORS) return null
    return AppError(
        code = parsed,
        retryable = parsed !in NON_RETRYABLE_CONNECTION_ERRORS,
        stage = "connection_check",
    )
}

fun GatewayHealth.checkError(): AppError? = when (this) {
    is GatewayHealth.Healthy -> {
        if (running) null else connectionProbeError("HR-CONN-006")
    }
    GatewayHealth.DeviceOffline -> connectionProbeError("HR-CONN-001")
    is GatewayHealth.GatewayUnreachable -> connectionProbeError(detail)
        ?: AppError(
            code = if (detail == "unauthorized") {
                AppErrorCode.AUTHENTICATION_FAILED
            } else {
                AppErrorCode.CONNECTION_FAILED
            },
            retryable = detail != "unauthorized",
            stage = "connection_check",
        )
    GatewayHealth.Unknown -> AppError(
        code = AppErrorCode.CONNECTION_FAILED,
        retryable = true,
        stage = "connection_check",
    )
}

/**
 * The && short-circuits: recoverIfNeeded runs only in account transport mode, and the result is
 * otherwise false.
 */
fun recoverAccountConnection(
    sessions: AccountSessionManager,
    client: HermesGatewayClient,
    trigger: ConnectionRecoveryTrigger,
): Boolean =
    sessions.transportMode() == AccountTransportMode.ACCOUNT && client.recoverIfNeeded(trigger)
