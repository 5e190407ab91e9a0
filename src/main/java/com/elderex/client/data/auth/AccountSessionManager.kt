package com.elderex.client.data.auth

import android.content.Context
import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.network.AccountApiException
import com.elderex.client.data.sync.ModelPreferenceCacheStore
import com.elderex.client.notifications.push.PushRegistrationManager
import com.elderex.client.data.network.AccountProfileSyncDto
import com.elderex.client.data.network.AccountRefreshResponseDto
import com.elderex.client.data.network.accountProfileAvatar
import com.elderex.client.data.network.AccountTokensDto
import dagger.Lazy
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.File
import java.time.Instant
import kotlinx.serialization.KSerializer

val REAUTHENTICATION_REASON_CODES = setOf(
    "HR-AUTH-003",
    "HR-AUTH-004",
    "HR-AUTH-005",
    "HR-BIND-004",
)

fun normalizeReauthenticationReason(code: String?): String =
    code?.takeIf { it in REAUTHENTICATION_REASON_CODES } ?: "HR-AUTH-003"

/** The account's name as the account service has it, and the path of its cached avatar. */
data class AccountProfile(val name: String?, val avatarPath: String?)

/**
 * Owns the account session and the route requests take through it. Push registration comes as a
 * [Lazy]: the registration manager needs this class in turn.
 */
class AccountSessionManager internal constructor(
    context: Context,
    private val store: AccountSessionStore,
    private val api: AccountApi,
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

    /** Set by a committed account deletion until the user starts a new sign-in. */
    private val deletionCommitted = MutableStateFlow(false)

    fun transportMode(): AccountTransportMode = when {
        deletionCommitted.value -> AccountTransportMode.ACCOUNT_DELETION_COMMITTED
        _session.value == null -> AccountTransportMode.SIGNED_OUT
        reauthentication.value != null -> AccountTransportMode.REAUTHENTICATION_REQUIRED
        _session.value?.selectedDeviceId == null -> AccountTransportMode.DEVICE_SELECTION_REQUIRED
        else -> AccountTransportMode.ACCOUNT
    }

    /**
     * Keeps a fresh sign-in: the session (its device still to be selected) and its tokens. A
     * refused session it replaces is forgotten, and work for the old route sees a new epoch.
     */
    internal fun signedIn(session: AccountSession, tokens: AccountTokensDto) {
        store.saveTokens(tokens)
        store.save(session)
        reauthentication.value = null
        deletionCommitted.value = false
        _session.value = session
        epoch.value += 1
    }

    /** The account no longer exists: its session and tokens go, and the mode says why. */
    internal fun accountDeletionCommitted() {
        store.clear()
        deletionCommitted.value = true
        _session.value = null
        epoch.value += 1
    }

    /** After a committed deletion the user may sign in again, starting signed out. */
    internal fun startNewSignIn() {
        deletionCommitted.value = false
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
     * The gateway set up directly by its address and token, which requests take while signed out:
     * its own `/api` paths with the token as bearer. Null while an account session exists or none is set up.
     */
    fun directConnection(): AccountConnection? {
        if (transportMode() != AccountTransportMode.SIGNED_OUT) return null
        // An address that is no URL is no route: the startup sends it to repair.
        val config = store.gatewayConfig()?.takeIf { it.baseUrl.toHttpUrlOrNull() != null } ?: return null
        return AccountConnection(config.baseUrl, config.token, "", AccountDeviceRouteMode.SINGLE_BINDING)
    }

    /** One refresh at a time: a second caller waits and then finds the fresh token. */
    private val refreshing = Mutex()

    /**
     * A token with at least a minute left, refreshing it through the account service when it has
     * run out. Null while signed out, refused, or when the refresh fails: callers then take their
     * offline path instead of sending a token that would only be refused.
     */
    suspend fun accessToken(): String? {
        refreshing.withLock {
            // A session without a device still has its tokens: device selection lists with them.
            val mode = transportMode()
            if (mode != AccountTransportMode.ACCOUNT && mode != AccountTransportMode.DEVICE_SELECTION_REQUIRED) return null
            val tokens = store.tokens() ?: return null
            if (tokens.accessToken.isNotEmpty() && tokens.accessExpiresAt.stillValid()) return tokens.accessToken
            if (!tokens.refreshExpiresAt.stillValid()) return null
            val session = _session.value ?: return null
            return refresh(session, tokens)?.also { store.saveTokens(it) }?.accessToken
        }
    }

    /**
     * Trades the refresh token for new tokens. A refused refresh ends the session through
     * [handleRestRejection]; a network failure leaves it for the next attempt.
     */
    private suspend fun refresh(session: AccountSession, tokens: AccountTokensDto): AccountTokensDto? = try {
        val body = buildJsonObject { put("refreshToken", tokens.refreshToken) }.toString()
        val request = Request.Builder().url(api.url(session.baseUrl, "/v2/auth/refresh"))
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
        send(request, AccountRefreshResponseDto.serializer()).session
    } catch (e: CancellationException) {
        throw e
    } catch (e: AccountApiException) {
        null
    } catch (e: Exception) {
        if (DebugLog.isEnabled()) DebugLog.log("account", "token refresh failed: ${e::class.java.simpleName}")
        null
    }

    private val avatars = AccountProfileAvatarCache(File(context.noBackupFilesDir, "account-avatar"))
    private var avatarRevision: String? = null
    private var avatarOwner: String? = null
    private val _profile = MutableStateFlow<AccountProfile?>(null)

    /** The signed-in account's name and cached avatar, for the account screen; null until synced. */
    val profile: StateFlow<AccountProfile?> = _profile.asStateFlow()

    /**
     * Reads the account profile and downloads the avatar only when its revision or its account changed, so a sync
     * with nothing new costs one small request. Revision "0" means the account has no avatar.
     */
    suspend fun syncProfile() {
        val current = _session.value ?: return
        val bearer = accessToken() ?: return
        val request = Request.Builder().url(api.url(current.baseUrl, "/v2/account-data/profile"))
            .header("Authorization", "Bearer $bearer").get().build()
        val entity = send(request, AccountProfileSyncDto.serializer()).profile
        val revision = entity?.avatarRevision?.takeIf { it != "0" }
        val owner = "${current.baseUrl}\u0000${current.accountId}"
        val path = when {
            revision == null -> null.also { avatars.clear() }
            revision == avatarRevision && owner == avatarOwner -> _profile.value?.avatarPath
            else -> withContext(Dispatchers.IO) {
                avatars.write(current.baseUrl, current.accountId, revision, api.accountProfileAvatar(revision, current.baseUrl, bearer))
            }
        }
        avatarRevision = revision
        avatarOwner = owner
        _profile.value = entity?.let { AccountProfile(it.account.displayName ?: it.account.email, path) }
    }

    /** Executes an account request off the caller's dispatcher; a 401/403 goes to [handleRestRejection]. */
    private suspend fun <T> send(request: Request, serializer: KSerializer<T>): T = withContext(Dispatchers.IO) {
        api.call(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                val error = api.accountError(response.code, text)
                handleRestRejection(error.statusCode, error.errorCode, null)
                throw error
            }
            api.json.decodeFromString(serializer, text)
        }
    }

    /** Base URL and token for account-level calls (push registration), with no device route. */
    suspend fun accountControlConnection(): AccountControlConnection {
        val bearer = accessToken()
        val current = _session.value
        check(bearer != null && current != null) { "No usable account session" }
        return AccountControlConnection(current.baseUrl, bearer)
    }

    private fun String.stillValid(): Boolean =
        runCatching { Instant.parse(this) }.getOrNull()?.isAfter(Instant.now().plusSeconds(60)) == true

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
