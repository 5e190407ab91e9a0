/*
 * Drives the startup screen through one StateFlow of StartupUiState, which the screen and a
 * logging collector both read. Each attempt is a coroutine held in attemptJob, and starting,
 * repairing or requiring account setup cancels the previous attempt first, so only one attempt
 * writes the state at a time. The helper steps report a verdict to the attempt and may also write
 * the state as a side effect: loadConfiguration, isUsableConfiguration and probeAccountConnection
 * decide whether to go on, and the repair and failure methods record where it stopped. The init
 * block starts both collectors and then a cold-start attempt with no debounce.
 */
package com.elderex.client.ui.startup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.CredentialStore
import com.elderex.client.data.auth.GatewayConfig
import com.elderex.client.data.network.ConnectionDiagnostics
import com.elderex.client.data.network.ConnectivityChecker
import com.elderex.client.data.network.GatewayProbeResult
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.probeStatusFor
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.data.repository.ModelRepository
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.SessionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Runs the startup attempt (configuration, network, probe, connection, initial data) that the
 * startup screen shows, and starts a recovery attempt when the connection drops while hidden.
 */
@HiltViewModel
class StartupViewModel @Inject internal constructor(
    internal val credentials: CredentialStore,
    internal val connectivity: ConnectivityChecker,
    internal val chat: ChatRepository,
    internal val sessions: SessionRepository,
    internal val profiles: ProfileManager,
    internal val rest: HermesRestApi,
    private val models: ModelRepository,
    private val runtimes: SessionRuntimeStore,
    private val foregroundRecovery: ForegroundRecoveryCoordinator,
    private val diagnostics: ConnectionDiagnostics,
    private val accountSessions: AccountSessionManager,
) : ViewModel() {
    /**
     * The state starts as a cold start in the configuration phase, so the screen shows progress
     * before the first attempt writes anything.
     */
    internal val _state = MutableStateFlow<StartupUiState>(
        StartupUiState.Loading(StartupReason.COLD_START, StartupPhase.CONFIGURATION),
    )
    internal val state: StateFlow<StartupUiState> = _state

    /** Bumped once per successful attempt that followed a repair, so the repair page can close. */
    internal val _repairCompletion = MutableStateFlow(0L)
    val repairCompletion: StateFlow<Long> = _repairCompletion
    /**
     * Set by onConfigurationSaved to the reason that was shown before the save.
     */
    internal var repairReason: StartupReason? = null
    /**
     * This is the only running attempt; each path that starts or stops an attempt cancels it
     * first.
     */
    internal var attemptJob: Job? = null
    internal var appForeground = true
    /**
     * Only onActiveDestinationChanged writes this and only describe reads it, so it affects log
     * text but never the flow.
     */
    private var activeDestination: StartupDestination = StartupDestination.Sessions

    init {
        viewModelScope.launch { state.collect(StateLogCollector(this@StartupViewModel)) }
        viewModelScope.launch { chat.connectionState.collect(ConnectionCollector(this@StartupViewModel)) }
        // A cold start begins at once; retries and saves also pass no debounce.
        startAttempt(StartupReason.COLD_START, debounceMs = 0L)
    }

    internal fun startAttempt(reason: StartupReason, debounceMs: Long, forceReconnect: Boolean = false) {
        // The old attempt is cancelled before launching, so a stale attempt cannot overwrite the
        // state of the new one.
        attemptJob?.cancel()
        attemptJob = viewModelScope.launch {
            StartAttemptRoutine(debounceMs, this@StartupViewModel, reason, forceReconnect).run()
        }
    }

    /**
     * A retry keeps the reason on screen but forces a reconnect; after Failed(CONNECTION_RECOVERY,
     * …) it starts a CONNECTION_RECOVERY attempt.
     */
    fun retry() = startAttempt(currentReason(), debounceMs = 0L, forceReconnect = true)

    fun requestConfigurationRepair() {
        // The running attempt is cancelled so it cannot replace the RepairRequired state with a
        // later phase.
        attemptJob?.cancel()
        requireConfigurationRepair(currentReason(), StartupFailure.CONFIGURATION_FAILED)
    }

    fun onConfigurationSaved() {
        // The current reason is recorded before the new INITIAL_SETUP attempt starts writing its
        // own states.
        repairReason = currentReason()
        startAttempt(StartupReason.INITIAL_SETUP, debounceMs = 0L, forceReconnect = true)
    }

    fun onActiveDestinationChanged(destination: StartupDestination) {
        activeDestination = destination
    }

    /**
     * Either an account session or stored credentials counts as configured.
     */
    internal fun hasConnectionConfiguration(): Boolean = hasAccountConnection() || credentials.load() != null

    internal fun hasAccountConnection(): Boolean = accountSessions.session.value != null

    /** A missing configuration sends the first start to setup rather than to a failure. */
    internal fun loadConfiguration(reason: StartupReason): GatewayConfig? {
        val config = credentials.load()
        // On a cold start, a null configuration is returned without setting any repair state, so
        // the caller can route to setup.
        if (config == null && reason != StartupReason.COLD_START) {
            requireConfigurationRepair(reason, StartupFailure.CONFIGURATION_FAILED)
        }
        return config
    }

    internal fun isUsableConfiguration(config: GatewayConfig, reason: StartupReason): Boolean {
        val usable = config.baseUrl.startsWith("http://") || config.baseUrl.startsWith("https://")
        if (!usable) requireConfigurationRepair(reason, StartupFailure.INVALID_URL)
        return usable
    }

    /** The account route is probed on the device the account selected; none selected is a repair. */
    internal suspend fun probeAccountConnection(): GatewayProbeResult {
        // A missing session and a session with no selected device both give
        // AccountDeviceUnavailable.
        val deviceId = accountSessions.session.value?.selectedDeviceId
            ?: return GatewayProbeResult.AccountDeviceUnavailable
        val connection = accountSessions.connection(deviceId) ?: return GatewayProbeResult.AccountDeviceUnavailable
        // The probe uses the account connection's URL, bearer and device id, never the stored
        // credentials.
        return rest.probeStatusFor(connection.baseUrl, connection.bearer, connection.deviceId)
    }

    /** Unreachable gateways and 502–504 answers may pass on their own, so they are retried. */
    internal fun isTransientConnectionFailure(probe: GatewayProbeResult): Boolean =
        probe is GatewayProbeResult.Unreachable ||
            (probe is GatewayProbeResult.ServerFailure && probe.statusCode in 502..504)

    internal fun requireConfigurationRepair(reason: StartupReason, failure: StartupFailure) {
        // accountSetup follows whether an account session exists, so the repair page knows which
        // kind of setup to show.
        _state.value = StartupUiState.RepairRequired(reason, failure, accountSetup = hasAccountConnection())
    }

    /**
     * The account's transport mode needs the sign-in page (a device to select, a refused session,
     * a committed deletion): any attempt stops there, and a saved configuration starts the next.
     */
    internal fun requireAccountSetup(failure: StartupFailure) {
        attemptJob?.cancel()
        // The reason is kept from whatever state was showing when the attempt was cancelled.
        _state.value = StartupUiState.RepairRequired(currentReason(), failure, accountSetup = true)
    }

    internal fun fail(reason: StartupReason, failure: StartupFailure) {
        _state.value = StartupUiState.Failed(reason, failure)
    }

    /** Names the likeliest cause from what each probe reported (exception names, HTTP_<status>). */
    internal fun diagnoseConnection(reason: StartupReason, causes: List<String>): StartupFailure {
        // The diagnostics phase is shown while the causes are sorted.
        _state.value = StartupUiState.Loading(reason, StartupPhase.DIAGNOSTICS)
        // Checks run in order and the first match wins: "UnknownHostException" gives
        // ADDRESS_NOT_FOUND, "SocketTimeoutException" gives CONNECTION_TIMEOUT, "HTTP_503" gives
        // SERVICE_UNAVAILABLE and "HTTP_500" gives CONNECTION_FAILED.
        val kinds = causes.map { cause ->
            when {
                cause.startsWith("UnknownHost") -> StartupFailure.ADDRESS_NOT_FOUND
                cause.contains("Timeout") || cause == "InterruptedIOException" -> StartupFailure.CONNECTION_TIMEOUT
                cause in setOf("HTTP_502", "HTTP_503", "HTTP_504") -> StartupFailure.SERVICE_UNAVAILABLE
                else -> StartupFailure.CONNECTION_FAILED
            }
        }.distinct()
        // ["HTTP_502","HTTP_504"] reduces to one kind, SERVICE_UNAVAILABLE;
        // ["UnknownHostException","HTTP_503"] gives CONNECTION_FLAPPING; no causes gives
        // CONNECTION_FAILED.
        return when {
            kinds.isEmpty() -> StartupFailure.CONNECTION_FAILED
            kinds.size == 1 -> kinds.single()
            else -> StartupFailure.CONNECTION_FLAPPING
        }
    }

    /**
     * Each step builds a fresh helper object per call, so no step keeps state between attempts.
     */
    internal suspend fun connectedStep(reason: StartupReason) = ConnectedWaiter(this, reason).run()

    internal suspend fun initializedStep(reason: StartupReason): Boolean = InitializedCheck(this, reason).run()

    internal suspend fun minimumDisplayDelay() = MinimumDisplayDelay().run()

    internal suspend fun completionAnimation() = CompletionAnimation().run()

    /** No registered page means nothing to reload, which counts as recovered. */
    internal suspend fun recoverActiveDestination(): Boolean = foregroundRecovery.recoverActive() ?: true

    internal fun describe(state: StartupUiState): String = "$state destination=$activeDestination"

    /**
     * This is the reason of the state on screen. Hidden carries none, so a retry or repair from
     * Hidden counts as connection recovery.
     */
    private fun currentReason(): StartupReason = when (val s = _state.value) {
        is StartupUiState.Loading -> s.reason
        is StartupUiState.Failed -> s.reason
        is StartupUiState.RepairRequired -> s.reason
        StartupUiState.Hidden -> StartupReason.CONNECTION_RECOVERY
    }
}
