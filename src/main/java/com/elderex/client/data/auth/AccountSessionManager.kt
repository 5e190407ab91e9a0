package com.elderex.client.data.auth

import android.content.Context
import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.sync.ModelPreferenceCacheStore
import com.elderex.client.notifications.push.PushRegistrationManager
import dagger.Lazy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.time.Instant

val REAUTHENTICATION_REASON_CODES = setOf(
    "HR-AUTH-003",
    "HR-AUTH-004",
    "HR-AUTH-005",
    "HR-BIND-004",
)

fun normalizeReauthenticationReason(code: String?): String =
    code?.takeIf { it in REAUTHENTICATION_REASON_CODES } ?: "HR-AUTH-003"

/**
 * Owns the account session and the route requests take through it. Push registration comes as a
 * [Lazy]: the registration manager needs this class in turn.
 */
class AccountSessionManager internal constructor(
    context: Context,
    private val store: AccountSessionStore,
    api: AccountApi,
    push: Lazy<PushRegistrationManager>,
    modelPreferences: ModelPreferenceCacheStore,
) {
    private val _session = MutableStateFlow(store.load())
    val session: StateFlow<AccountSession?> = _session.asStateFlow()

    /** Reason code of a refused session; set until the user signs in again. */
    private val reauthentication = MutableStateFlow<String?>(null)

    /**
     * Bumped whenever the session stops being usable, so work started for the old route or the
     * old account data can tell it is stale.
     */
    private val epoch = MutableStateFlow(0L)
    val transportRouteEpoch: StateFlow<Long> = epoch.asStateFlow()

    fun accountDataEpoch(): Long = epoch.value

    fun transportMode(): AccountTransportMode = when {
        _session.value == null -> AccountTransportMode.SIGNED_OUT
        reauthentication.value != null -> AccountTransportMode.REAUTHENTICATION_REQUIRED
        else -> AccountTransportMode.ACCOUNT
    }

    /** The account and device the user selected, whether or not requests may go out now. */
    fun routingContext(): AccountRoutingContext? =
        _session.value?.let { current -> current.selectedDeviceId?.let { AccountRoutingContext(current.accountId, it) } }

    /** The account and device requests go to; null unless requests may go out at all. */
    fun transportRoutingContext(): AccountRoutingContext? {
        val current = _session.value ?: return null
        if (transportMode() != AccountTransportMode.ACCOUNT) return null
        return AccountRoutingContext(current.accountId, current.selectedDeviceId ?: return null)
    }

    /**
     * Selects [deviceId] in the stored session, as a notification of a session on that device
     * must be answered there. True when the route changed, so the caller reconnects.
     */
    fun routeToDevice(deviceId: String): Boolean {
        val current = _session.value ?: return false
        if (current.selectedDeviceId == deviceId) return false
        val routed = current.copy(selectedDeviceId = deviceId)
        store.save(routed)
        _session.value = routed
        epoch.value += 1
        return true
    }

    /** Connection for a request routed to [deviceId]; null while signed out or without a token. */
    suspend fun connection(deviceId: String): AccountConnection? {
        val bearer = accessToken() ?: return null
        val current = _session.value ?: return null
        return AccountConnection(current.baseUrl, bearer, deviceId, AccountDeviceRouteMode.EXPLICIT_DEVICE, current.accountId)
    }

    /**
     * The stored access token while it has at least a minute left; an expired one would only be
     * refused, so callers get null and take their offline path instead.
     */
    suspend fun accessToken(): String? {
        if (transportMode() != AccountTransportMode.ACCOUNT) return null
        val tokens = store.tokens() ?: return null
        val expires = runCatching { Instant.parse(tokens.accessExpiresAt) }.getOrNull() ?: return null
        return tokens.accessToken.takeIf { expires.isAfter(Instant.now().plusSeconds(60)) }
    }

    /**
     * A 401, or a 403 naming one of the re-authentication reasons, means the session itself was
     * refused: stop using it until the user signs in again. Other refusals concern one request.
     */
    fun handleRestRejection(statusCode: Int, errorCode: String?, requestId: String?) {
        if (DebugLog.isEnabled()) DebugLog.log("account", "rest rejected status=$statusCode code=$errorCode request=$requestId")
        val refused = statusCode == 401 || statusCode == 403 && errorCode in REAUTHENTICATION_REASON_CODES
        if (!refused || _session.value == null || reauthentication.value != null) return
        reauthentication.value = normalizeReauthenticationReason(errorCode)
        epoch.value += 1
    }
}
