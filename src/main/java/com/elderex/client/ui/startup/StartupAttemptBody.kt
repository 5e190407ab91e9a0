/*
 * Runs one startup attempt and publishes its progress as Loading phases through _state. For cold
 * start or initial setup, a minimum-display timer runs alongside the attempt. Outside account
 * mode, the local configuration is loaded and checked first. The gateway is then probed, with up
 * to two retries on transient failures, and each failing probe outcome is mapped to a
 * StartupFailure. On success, chat is connected, and the connection and the initial data each get
 * a 15-second limit before the screen is hidden.
 */
package com.elderex.client.ui.startup

import com.elderex.client.data.auth.GatewayConfig
import com.elderex.client.data.network.ConnectionState
import com.elderex.client.data.network.GatewayProbeResult
import com.elderex.client.data.network.probeStatusFor
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Account mode needs no local configuration. Otherwise config must be non-null, because
 * checkNotNull throws IllegalStateException for null.
 */
private suspend fun StartupViewModel.statusProbe(
    accountMode: Boolean,
    config: GatewayConfig?,
): GatewayProbeResult {
    return if (accountMode) probeAccountConnection() else {
        val activeConfig = checkNotNull(config)
        rest.probeStatusFor(activeConfig.baseUrl, activeConfig.token)
    }
}

internal suspend fun StartupViewModel.startAttemptBody(
    reason: StartupReason,
    forceReconnect: Boolean,
) {
    coroutineScope {
        // The timer runs as a child of coroutineScope, which waits for its children. That is why
        // every early return below cancels it, so a failure is reported without waiting out the
        // display delay.
        val minimumDisplay = if (reason == StartupReason.COLD_START || reason == StartupReason.INITIAL_SETUP) {
            async { minimumDisplayDelay() }
        } else {
            null
        }
        val accountMode = hasAccountConnection()
        // Im Kontomodus wird keine lokale Konfiguration geladen.
        val config = if (accountMode) null else loadConfiguration(reason)
        // A missing configuration hides the screen. An unusable one returns without changing
        // _state here.
        if (!accountMode && config == null) {
            minimumDisplay?.cancel()
            _state.value = StartupUiState.Hidden
            return@coroutineScope
        }
        if (!accountMode && !isUsableConfiguration(checkNotNull(config), reason)) {
            minimumDisplay?.cancel()
            return@coroutineScope
        }

        _state.value = StartupUiState.Loading(reason, StartupPhase.NETWORK)
        // Connectivity is captured before any probe, so the Unreachable branch can later blame the
        // device being offline.
        val offlineAtAttemptStart = !connectivity.isOnline()
        _state.value = StartupUiState.Loading(reason, StartupPhase.AUTHENTICATION)
        // Collects the cause of every Unreachable probe, at most three: the first probe plus two
        // retries. They are passed to diagnoseConnection.
        val retryCauses = mutableListOf<String>()
        var probe = statusProbe(accountMode, config)
        if (probe is GatewayProbeResult.Unreachable) retryCauses += probe.cause
        for (attempt in 1 until 3) {
            // Transiente Fehler werden bis zu zweimal mit steigender Wartezeit erneut geprüft.
            if (!isTransientConnectionFailure(probe)) break
            _state.value = StartupUiState.Loading(
                reason,
                StartupPhase.AUTHENTICATION,
                retryAttempt = attempt,
            )
            // The waits are 600 ms before the first retry and 1200 ms before the second, 1.8 s in
            // total.
            delay(600L * attempt)
            probe = statusProbe(accountMode, config)
            if (probe is GatewayProbeResult.Unreachable) retryCauses += probe.cause
        }

        when (probe) {
            GatewayProbeResult.Reachable -> Unit
            is GatewayProbeResult.Unauthorized -> {
                minimumDisplay?.cancel()
                requireConfigurationRepair(
                    reason,
                    if (accountMode) StartupFailure.ACCOUNT_AUTHENTICATION_FAILED
                    else StartupFailure.AUTHENTICATION_FAILED,
                )
                return@coroutineScope
            }
            is GatewayProbeResult.AccountDeviceUnavailable -> {
                minimumDisplay?.cancel()
                requireConfigurationRepair(reason, StartupFailure.ACCOUNT_DEVICE_UNAVAILABLE)
                return@coroutineScope
            }
            is GatewayProbeResult.InvalidEndpoint -> {
                minimumDisplay?.cancel()
                requireConfigurationRepair(
                    reason,
                    if (accountMode) StartupFailure.ACCOUNT_SERVICE_UNAVAILABLE
                    else StartupFailure.INVALID_URL,
                )
                return@coroutineScope
            }
            is GatewayProbeResult.ServerFailure -> {
                minimumDisplay?.cancel()
                // Unknown error codes become CONNECTION_FAILED, which is then diagnosed from the
                // collected causes. For example, two unreachable probes followed by a 503 give
                // [cause1, cause2, "HTTP_503"].
                val failure = when (probe.errorCode) {
                    "device_offline", "HR-CONN-005" -> StartupFailure.CONNECTOR_OFFLINE
                    "HR-AUTH-007" -> StartupFailure.ACCOUNT_RATE_LIMITED
                    "HR-ACCOUNT-001" -> StartupFailure.ACCOUNT_UNAVAILABLE
                    "HR-ACCOUNT-002" -> StartupFailure.ACCOUNT_SERVICE_UNAVAILABLE
                    else -> StartupFailure.CONNECTION_FAILED
                }
                if (failure == StartupFailure.CONNECTION_FAILED) {
                    val causes = retryCauses + "HTTP_${probe.statusCode}"
                    fail(reason, diagnoseConnection(reason, causes))
                } else {
                    // Bekannte Fehlercodes werden direkt zugeordnet, ohne Verbindungsdiagnose.
                    fail(reason, failure)
                }
                return@coroutineScope
            }
            is GatewayProbeResult.Unreachable -> {
                minimumDisplay?.cancel()
                // Only CONNECTION_FAILED, ADDRESS_NOT_FOUND and CONNECTION_TIMEOUT are replaced by
                // DEVICE_OFFLINE, and only when the device was already offline at the start. Any
                // other diagnosis is kept.
                val diagnosed = diagnoseConnection(reason, retryCauses)
                // War das Gerät schon beim Start offline, werden Verbindungsfehler als Geräte-offline gemeldet.
                fail(
                    reason,
                    if (offlineAtAttemptStart && diagnosed in setOf(
                            StartupFailure.CONNECTION_FAILED,
                            StartupFailure.ADDRESS_NOT_FOUND,
                            StartupFailure.CONNECTION_TIMEOUT,
                        )
                    ) StartupFailure.DEVICE_OFFLINE else diagnosed,
                )
                return@coroutineScope
            }
        }

        val currentConnectionState = chat.connectionState.value
        // forceReconnect always reconnects. Otherwise, Disconnected connects, Reconnecting or
        // Error reconnect, and any other state is left alone.
        if (forceReconnect) {
            chat.reconnect()
        } else when (currentConnectionState) {
            is ConnectionState.Disconnected -> chat.connect()
            is ConnectionState.Reconnecting, is ConnectionState.Error -> chat.reconnect()
            else -> Unit
        }
        _state.value = StartupUiState.Loading(reason, StartupPhase.CONNECTION)
        val connectedAt = withTimeoutOrNull(15000L) {
            connectedStep(reason)
        }
        // A null result means the 15-second limit passed without connectedStep returning.
        if (connectedAt == null) {
            minimumDisplay?.cancel()
            fail(reason, StartupFailure.CONNECTION_FAILED)
            return@coroutineScope
        }

        _state.value = StartupUiState.Loading(reason, StartupPhase.INITIAL_DATA)
        // The comparison with true treats both a timeout (null) and false as failure.
        // CancellationException is rethrown so that cancelling the attempt propagates instead of
        // being reported as INITIAL_DATA_FAILED. Any other exception counts as false.
        val initialDataReady = try {
            withTimeoutOrNull(15000L) {
                initializedStep(reason)
            } == true
        } catch (cause: CancellationException) {
            throw cause
        } catch (_: Exception) {
            false
        }
        if (!initialDataReady) {
            minimumDisplay?.cancel()
            fail(reason, StartupFailure.INITIAL_DATA_FAILED)
            return@coroutineScope
        }

        _state.value = StartupUiState.Loading(reason, StartupPhase.READY)
        // The completion animation only runs when the minimum-display timer was started. It runs
        // in parallel with the rest of the delay, and both are awaited before the screen is
        // hidden.
        val readyCompletion = minimumDisplay?.let { async { completionAnimation() } }
        minimumDisplay?.await()
        readyCompletion?.await()

        _state.value = StartupUiState.Hidden
        // After a repair-triggered attempt succeeds, the reason is cleared and the counter is
        // incremented. Each completion therefore produces a new value that observers can react to.
        if (repairReason != null) {
            repairReason = null
            _repairCompletion.value += 1L
        }
    }
}
