package com.elderex.client.ui.account

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.auth.AccountClock
import com.elderex.client.data.auth.AccountSession
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountSessionStore
import com.elderex.client.data.auth.AccountTransportMode
import com.elderex.client.data.auth.CredentialStore
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.network.AccountApiException
import com.elderex.client.data.network.AccountDeviceDto
import com.elderex.client.data.network.AccountEmailChallengeDto
import com.elderex.client.data.repository.ChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Duration
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The account deletion dialog: its code, the timing of that code, and the grant a verified code bought. */
internal data class AccountDeletionState(
    val codeSent: Boolean = false,
    val code: String = "",
    val timing: EmailChallengeTiming? = null,
    val grant: String? = null,
    val busy: Boolean = false,
    val error: AccountUiError? = null,
)

/** What the sign-in page, the device page and the account page show. */
internal data class AccountUiState(
    val stage: AccountStage = AccountStage.DISCOVERING,
    val serviceUrl: String = "",
    val email: String = "",
    val code: String = "",
    val timing: EmailChallengeTiming? = null,
    val busy: Boolean = false,
    val error: AccountUiError? = null,
    val devices: List<AccountDeviceDto> = emptyList(),
    val selectedDeviceId: String? = null,
    val deletion: AccountDeletionState? = null,
    /** Bumped each time a device is selected, so the page that started the setup can finish it. */
    val deviceSelections: Int = 0,
)

/**
 * Signs in by an e-mailed code, selects the account's device, and deletes the account. The stage
 * follows the session manager's transport mode whenever the page (re)starts, so a refused session,
 * a missing device or a committed deletion each opens at its own step.
 */
@HiltViewModel
class AccountDevicesViewModel @Inject constructor(
    private val api: AccountApi,
    private val store: AccountSessionStore,
    private val sessions: AccountSessionManager,
    private val legacyCredentials: CredentialStore,
    private val chat: ChatRepository,
    private val clock: AccountClock,
) : ViewModel() {
    private val _state = MutableStateFlow(AccountUiState(serviceUrl = store.serviceUrl().orEmpty()))
    internal val state: StateFlow<AccountUiState> = _state.asStateFlow()

    /** The signed-in account and its name and avatar, for the account page's header. */
    internal val session = sessions.session
    internal val profile = sessions.profile

    /** When the current code runs out and when another may be sent. */
    private var challenge: Pair<Instant, Instant>? = null
    private var deletionChallenge: Pair<Instant, Instant>? = null
    private var ticker: Job? = null
    private var lastDeviceTried: String? = null

    fun onServiceUrlChange(value: String) = _state.update { it.copy(serviceUrl = value.trim()) }

    fun onEmailChange(value: String) = _state.update { it.copy(email = value.trim()) }

    fun onCodeChange(value: String) = _state.update { it.copy(code = value.filter(Char::isDigit).take(CODE_LENGTH)) }

    fun onAccountDeletionCodeChange(value: String) =
        _state.update { s -> s.copy(deletion = s.deletion?.copy(code = value.filter(Char::isDigit).take(CODE_LENGTH))) }

    /**
     * Opens the stage the transport mode calls for, each time a page of this flow shows; a
     * signed-out page first asks the service what it offers. A code already sent stays entered.
     */
    internal fun refresh(): Job = viewModelScope.launch {
        val session = sessions.session.value
        when (sessions.transportMode()) {
            AccountTransportMode.ACCOUNT_DELETION_COMMITTED ->
                _state.update { it.copy(stage = AccountStage.ACCOUNT_DELETION_COMMITTED, error = null) }
            AccountTransportMode.ACCOUNT, AccountTransportMode.DEVICE_SELECTION_REQUIRED -> {
                _state.update { it.copy(stage = AccountStage.SIGNED_IN, selectedDeviceId = session?.selectedDeviceId, error = null) }
                // The header falls back to the e-mail when the profile can't be read now.
                runCatching { sessions.syncProfile() }.exceptionOrNull()?.let { if (it is CancellationException) throw it }
            }
            AccountTransportMode.SIGNED_OUT, AccountTransportMode.REAUTHENTICATION_REQUIRED -> {
                // A refused session signs in again as the same person.
                session?.accountEmail?.let { email -> _state.update { it.copy(email = email) } }
                if (_state.value.stage != AccountStage.CODE_SENT) discover()
            }
        }
    }

    /** Without an address there is nothing to ask yet: the page asks for one with the e-mail. */
    private suspend fun discover() {
        val url = _state.value.serviceUrl
        if (url.isEmpty()) {
            _state.update { it.copy(stage = AccountStage.SIGNED_OUT, error = null) }
            return
        }
        _state.update { it.copy(stage = AccountStage.DISCOVERING, error = null) }
        try {
            api.capabilities(url)
            _state.update { it.copy(stage = AccountStage.SIGNED_OUT) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.update { it.copy(stage = AccountStage.UNAVAILABLE, error = uiError(e, AccountRetryAction.REFRESH)) }
        }
    }

    fun sendCode(): Job = requestCode(AccountRetryAction.SEND_CODE)

    /** A resend before its countdown ends would only be refused, so it waits for zero. */
    fun resendCode(): Job {
        if ((_state.value.timing?.resendInSeconds ?: 0) > 0) return Job().apply { complete() }
        return requestCode(AccountRetryAction.RESEND_CODE)
    }

    private fun requestCode(step: AccountRetryAction): Job = viewModelScope.launch {
        val s = _state.value
        if (!s.serviceUrl.startsWith("http://") && !s.serviceUrl.startsWith("https://") || '@' !in s.email) {
            _state.update { it.copy(error = AccountUiError(INVALID_INPUT, retryable = false, retryAction = step)) }
            return@launch
        }
        store.saveServiceUrl(s.serviceUrl)
        _state.update { it.copy(busy = true, error = null) }
        try {
            val answer = api.startEmailSignIn(s.serviceUrl, s.email)
            challenge = answer.window()
            _state.update { it.copy(stage = AccountStage.CODE_SENT, busy = false, code = "") }
            tick()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.update { it.copy(busy = false, error = uiError(e, step)) }
        }
    }

    /** A verified code keeps the session; the device is picked next, on the device page. */
    fun verifyCode(): Job = viewModelScope.launch {
        val s = _state.value
        if (s.timing?.expired == true) {
            _state.update { it.copy(error = AccountUiError(CODE_EXPIRED, retryable = false, retryAction = AccountRetryAction.RESEND_CODE)) }
            return@launch
        }
        _state.update { it.copy(busy = true, error = null) }
        try {
            val capabilities = api.capabilities(s.serviceUrl)
            val answer = api.verifyEmailSignIn(s.serviceUrl, s.email, s.code, Build.MODEL ?: "Android")
            val generation = capabilities.accountAuth.modelPreferencesSync?.version?.toString() ?: "0"
            sessions.signedIn(
                AccountSession(s.serviceUrl, answer.account.id, answer.installation.id, generation, answer.account.email ?: s.email),
                answer.session,
            )
            // The account replaces a gateway configured by address and token.
            legacyCredentials.clear()
            challenge = null
            _state.update { it.copy(stage = AccountStage.SIGNED_IN, busy = false, code = "", timing = null, selectedDeviceId = null) }
            loadDevices()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.update { it.copy(busy = false, error = uiError(e, AccountRetryAction.VERIFY_CODE)) }
        }
    }

    /** Back to the e-mail step, keeping the address and the e-mail for another try. */
    fun startOver() {
        challenge = null
        ticker?.cancel()
        _state.update { it.copy(stage = AccountStage.SIGNED_OUT, code = "", timing = null, error = null, busy = false) }
    }

    /**
     * Repeats the step that failed. A refused code is not sent again as it was: the field is
     * cleared for the right one.
     */
    fun retryError() {
        val error = _state.value.error ?: return
        when (error.retryAction) {
            AccountRetryAction.REFRESH -> refresh()
            AccountRetryAction.SEND_CODE -> sendCode()
            AccountRetryAction.RESEND_CODE -> requestCode(AccountRetryAction.RESEND_CODE)
            AccountRetryAction.VERIFY_CODE ->
                if (error.retryable) verifyCode() else _state.update { it.copy(code = "", error = null) }
            AccountRetryAction.SELECT_DEVICE -> lastDeviceTried?.let(::selectDevice) ?: loadDevices()
        }
    }

    /** The device list is read whenever its page shows, as devices come and go on the account. */
    fun setDevicePageVisible(visible: Boolean) {
        if (visible) loadDevices()
    }

    private fun loadDevices(): Job = viewModelScope.launch {
        val session = sessions.session.value ?: return@launch
        _state.update { it.copy(busy = true, error = null) }
        try {
            val bearer = sessions.accessToken() ?: throw AccountApiException(401, REFUSED, false, null)
            val devices = api.devices(session.baseUrl, bearer).items
            _state.update { it.copy(busy = false, devices = devices, selectedDeviceId = sessions.session.value?.selectedDeviceId) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            lastDeviceTried = null
            _state.update { it.copy(busy = false, error = uiError(e, AccountRetryAction.SELECT_DEVICE)) }
        }
    }

    /**
     * Routes the account to [deviceId]. A device listed a moment ago may be gone: it must still be
     * on the account's list. A switch between devices reconnects the chat at once; a first
     * selection is connected by the startup that the page hands over to.
     */
    fun selectDevice(deviceId: String): Job = viewModelScope.launch {
        val session = sessions.session.value ?: return@launch
        lastDeviceTried = deviceId
        _state.update { it.copy(busy = true, error = null) }
        try {
            val bearer = sessions.accessToken() ?: throw AccountApiException(401, REFUSED, false, null)
            val devices = api.devices(session.baseUrl, bearer).items
            if (devices.none { it.deviceId == deviceId }) throw AccountApiException(404, DEVICE_GONE, false, null)
            val switching = sessions.transportMode() == AccountTransportMode.ACCOUNT
            if (sessions.routeToDevice(deviceId) && switching) chat.reconnect()
            lastDeviceTried = null
            _state.update {
                it.copy(busy = false, devices = devices, selectedDeviceId = deviceId, deviceSelections = it.deviceSelections + 1)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.update { it.copy(busy = false, error = uiError(e, AccountRetryAction.SELECT_DEVICE)) }
        }
    }

    fun beginAccountDeletion() = _state.update { it.copy(deletion = AccountDeletionState()) }

    /** A deletion being committed runs to its end: the dialog stays until it does. */
    fun dismissAccountDeletion() {
        if (_state.value.deletion?.grant != null && _state.value.deletion?.busy == true) return
        deletionChallenge = null
        _state.update { it.copy(deletion = null) }
    }

    fun requestAccountDeletionCode(): Job = deletionStep { session, bearer ->
        val answer = api.requestAccountDeletionCode(session.baseUrl, bearer)
        deletionChallenge = answer.window()
        updateDeletion { it.copy(codeSent = true, code = "", busy = false) }
        tick()
    }

    fun resendAccountDeletionCode(): Job {
        if ((_state.value.deletion?.timing?.resendInSeconds ?: 0) > 0) return Job().apply { complete() }
        return requestAccountDeletionCode()
    }

    /** The code buys a grant; the grant deletes the account. A failed commit keeps the grant for its retry. */
    fun verifyAndDeleteAccount(): Job = deletionStep { session, bearer ->
        val code = _state.value.deletion?.code.orEmpty()
        val grant = api.verifyAccountDeletionCode(session.baseUrl, bearer, code).grant
        updateDeletion { it.copy(grant = grant) }
        commit(session.baseUrl, grant)
    }

    fun retryAccountDeletionCommit(): Job = viewModelScope.launch {
        val grant = _state.value.deletion?.grant ?: return@launch
        val baseUrl = sessions.session.value?.baseUrl ?: return@launch
        updateDeletion { it.copy(busy = true, error = null) }
        try {
            commit(baseUrl, grant)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            updateDeletion { it.copy(busy = false, error = uiError(e, AccountRetryAction.REFRESH)) }
        }
    }

    /** The account is gone: nothing may go out on its route any more. */
    private suspend fun commit(baseUrl: String, grant: String) {
        api.commitAccountDeletion(baseUrl, grant)
        chat.disconnect()
        sessions.accountDeletionCommitted()
        deletionChallenge = null
        _state.update {
            it.copy(stage = AccountStage.ACCOUNT_DELETION_COMMITTED, deletion = null, devices = emptyList(), selectedDeviceId = null)
        }
    }

    private fun deletionStep(block: suspend (AccountSession, String) -> Unit): Job = viewModelScope.launch {
        val session = sessions.session.value ?: return@launch
        updateDeletion { it.copy(busy = true, error = null) }
        try {
            val bearer = sessions.accessToken() ?: throw AccountApiException(401, REFUSED, false, null)
            block(session, bearer)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            updateDeletion { it.copy(busy = false, error = uiError(e, AccountRetryAction.VERIFY_CODE)) }
        }
    }

    /** After a committed deletion the page starts over as a first sign-in. */
    fun startNewAccountSignIn() {
        sessions.startNewSignIn()
        _state.value = AccountUiState(serviceUrl = store.serviceUrl().orEmpty())
        refresh()
    }

    private fun updateDeletion(transform: (AccountDeletionState) -> AccountDeletionState) =
        _state.update { s -> s.copy(deletion = s.deletion?.let(transform)) }

    private fun AccountEmailChallengeDto.window(): Pair<Instant, Instant> {
        val now = clock.now()
        return now.plusSeconds(expiresInSeconds.toLong()) to now.plusSeconds(resendInSeconds.toLong())
    }

    /** Counts both challenges down once a second while either is open. */
    private fun tick() {
        if (ticker?.isActive == true) return
        ticker = viewModelScope.launch {
            while (challenge != null || deletionChallenge != null) {
                val now = clock.now()
                _state.update { s ->
                    s.copy(
                        timing = challenge?.let { timing(it, now) },
                        deletion = s.deletion?.copy(timing = deletionChallenge?.let { timing(it, now) }),
                    )
                }
                delay(1_000)
            }
        }
    }

    private fun timing(window: Pair<Instant, Instant>, now: Instant): EmailChallengeTiming {
        val expires = Duration.between(now, window.first).seconds.coerceAtLeast(0).toInt()
        val resend = Duration.between(now, window.second).seconds.coerceAtLeast(0).toInt()
        return EmailChallengeTiming(expires, resend, expired = expires == 0)
    }

    /** The service's own code where it sent one; an unreachable service is HR-ACCOUNT-002. */
    private fun uiError(e: Exception, step: AccountRetryAction): AccountUiError = when (e) {
        is AccountApiException -> AccountUiError(e.errorCode ?: "HTTP_${e.statusCode}", e.retryable, step)
        else -> AccountUiError(SERVICE_UNAVAILABLE, retryable = true, retryAction = step)
    }

    internal companion object {
        const val CODE_LENGTH = 6
        const val SERVICE_UNAVAILABLE = "HR-ACCOUNT-002"
        const val REFUSED = "HR-AUTH-003"
        // The page's own refusals, before anything is sent.
        const val INVALID_INPUT = "invalid_input"
        const val CODE_EXPIRED = "code_expired"
        const val DEVICE_GONE = "HR-BIND-011"
    }
}
