package com.elderex.client.data.network

import com.elderex.client.data.auth.AccountSessionManager
import kotlinx.coroutines.CoroutineScope

/** Watches gateway reachability over REST and the WebSocket. */
class GatewayHealthMonitor(
    private val rest: HermesRestApi,
    private val connectivity: ConnectivityChecker,
    private val client: HermesGatewayClient,
    private val scope: CoroutineScope,
    private val recoverySignal: RoutedRestRecoverySignal,
    private val diagnostics: ConnectionDiagnostics,
    private val accountSessions: AccountSessionManager,
)
