package com.elderex.client.data.network

import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountTransportMode
import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Watches gateway reachability over REST and the WebSocket. */
class GatewayHealthMonitor(
    private val rest: HermesRestApi,
    private val connectivity: ConnectivityChecker,
    private val client: HermesGatewayClient,
    private val scope: CoroutineScope,
    private val recoverySignal: RoutedRestRecoverySignal,
    private val diagnostics: ConnectionDiagnostics,
    private val accountSessions: AccountSessionManager,
) {
    /** The gateway version last seen healthy and, when it was not usable, why. */
    data class Contract(val version: String?, val error: AppError?)

    internal val _health = MutableStateFlow<GatewayHealth>(GatewayHealth.Unknown)
    val health: StateFlow<GatewayHealth> = _health.asStateFlow()

    internal val _recheckState = MutableStateFlow<HealthRecheckState>(HealthRecheckState.Idle)
    val recheckState: StateFlow<HealthRecheckState> = _recheckState.asStateFlow()

    internal val _contract = MutableStateFlow<Contract?>(null)

    /** A recheck asks for a reconnect only in the foreground; a background one just reports. */
    @Volatile var appForeground: Boolean = true

    /** How a recheck or a recovered gateway revives the socket; the account route is the only transport. */
    var recoverConnection: ((ConnectionRecoveryTrigger) -> Unit)? = { trigger ->
        recoverAccountConnection(accountSessions, client, trigger)
    }

    /** One evaluation at a time, so an older result never lands after a newer one. */
    internal val probeGuard = Mutex()

    /** The account route a probe started under; a result from an earlier route is dropped. */
    internal val ownerEpoch = AtomicLong(accountSessions.transportRouteEpoch.value)

    internal val connectionState: StateFlow<ConnectionState> get() = client.connectionState

    init {
        scope.launch { client.connectionState.collect(ConnectionStateCollector(this@GatewayHealthMonitor)) }
        scope.launch { accountSessions.transportRouteEpoch.collect { ownerEpoch.set(it) } }
    }

    /**
     * The gateway's health as the account route and the socket show it: a signed-out or
     * re-authenticating account can't reach it at all, an open socket means it answers, and a
     * refused or dropped socket says why not. Without [forceProbe], a socket still dialling keeps
     * the last answer.
     */
    internal suspend fun evaluate(forceProbe: Boolean): GatewayHealth {
        if (accountSessions.transportMode() != AccountTransportMode.ACCOUNT) {
            return GatewayHealth.GatewayUnreachable("unauthorized")
        }
        return when (val state = client.connectionState.value) {
            ConnectionState.Connected -> GatewayHealth.Healthy(running = true, version = _contract.value?.version)
            is ConnectionState.Error -> GatewayHealth.GatewayUnreachable(
                if (state.message.endsWith(": 401") || state.message.endsWith(": 403")) "unauthorized" else state.message,
            )
            ConnectionState.Disconnected, is ConnectionState.Reconnecting ->
                GatewayHealth.GatewayUnreachable(AppErrorCode.CONNECTION_FAILED.value)
            ConnectionState.Connecting -> if (forceProbe) GatewayHealth.Unknown else _health.value
        }
    }

    internal fun updateHealth(health: GatewayHealth) {
        val previous = _health.value
        _health.value = health
        if (previous != health) DebugLog.log("recovery", "health $previous -> $health")
    }

    /** A gateway that answers again while the socket is down gets the socket back without waiting for back-off. */
    internal fun recoverHealthyConnection(health: GatewayHealth.Healthy?) {
        if (health?.running != true || !appForeground) return
        if (client.connectionState.value is ConnectionState.Connected) return
        recoverConnection?.invoke(ConnectionRecoveryTrigger.HEALTH_RECOVERED)
    }

    /** Records the version behind a check; an unchanged usable version is kept unless [force]d. */
    internal suspend fun refreshContract(version: String?, compatible: Boolean, force: Boolean) {
        val current = _contract.value
        if (!force && current != null && current.version == version && current.error == null && compatible) return
        _contract.value = Contract(
            version = version ?: current?.version,
            error = if (compatible) null else AppError(AppErrorCode.CONNECTION_FAILED, retryable = true, stage = "contract"),
        )
    }

    /** Re-evaluates after a connection change; the collector calls it when the socket drops or comes back. */
    internal fun probe() {
        scope.launch {
            val epoch = ownerEpoch.get()
            val next = probeGuard.withLock {
                evaluate(forceProbe = false).also { if (epoch == ownerEpoch.get()) updateHealth(it) }
            }
            recoverHealthyConnection(next as? GatewayHealth.Healthy)
        }
    }

    /**
     * The user's "check again": probes now, revives the socket if it may, and ends in
     * [HealthRecheckState.Finished] with the error still standing, or back in Idle when the account
     * route changed meanwhile.
     */
    fun recheck() {
        val cycle = ConnectionRecoveryTrace.start(ConnectionRecoveryTrigger.MANUAL)
        val checking = HealthRecheckState.Checking(cycle)
        _recheckState.value = checking
        val epoch = ownerEpoch.get()
        scope.launch {
            val error = try {
                recheckError(epoch)
            } catch (stale: CancellationException) {
                _recheckState.compareAndSet(checking, HealthRecheckState.Idle)
                throw stale
            }
            ConnectionRecoveryTrace.finish(cycle, error)
            _recheckState.compareAndSet(checking, HealthRecheckState.Finished(cycle, error))
        }
    }
}
