/*
 * Runs a forced health recheck for one connection-owner epoch and returns the error to report, or
 * null. It may first request manual recovery. It then probes under probeGuard, publishes health,
 * recovers the connection and refreshes the contract. It returns the health error, the contract
 * error, or a handshake timeout after waiting up to 20 seconds for Connected.
 */
package com.elderex.client.data.network

import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.withLock

internal suspend fun GatewayHealthMonitor.recheckError(epoch: Long): AppError? {
    // Recovery is requested in the foreground unless the current health error is explicitly
    // non-retryable, so a null error also qualifies.
    if (appForeground && _health.value.checkError()?.retryable != false) {
        recoverConnection?.invoke(ConnectionRecoveryTrigger.MANUAL)
    }
    val next = probeGuard.withLock {
        evaluate(forceProbe = true).also { candidate ->
            // Drop the result if another owner took over the connection meanwhile.
            if (epoch != ownerEpoch.get()) {
                throw CancellationException("connection owner changed")
            }
            updateHealth(candidate)
        }
    }
    recoverHealthyConnection(next as? GatewayHealth.Healthy)
    refreshContract(
        version = (next as? GatewayHealth.Healthy)?.version,
        compatible = next is GatewayHealth.Healthy,
        force = true,
    )
    next.checkError()?.let { return it }
    if (recoverConnection == null || connectionState.value is ConnectionState.Connected) {
        return _contract.value?.error
    }
    val connected = withTimeoutOrNull(20_000) {
        connectionState.first { it is ConnectionState.Connected }
    } != null
    return if (connected) _contract.value?.error
    else AppError(AppErrorCode.HANDSHAKE_TIMEOUT, retryable = true, stage = "connection_check")
}
