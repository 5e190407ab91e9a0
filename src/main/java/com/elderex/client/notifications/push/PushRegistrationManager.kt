package com.elderex.client.notifications.push

import com.elderex.client.data.error.redactSecrets
import com.elderex.client.data.network.AccountApiException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import android.content.Context
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.repository.NotificationSettings
import kotlinx.coroutines.CoroutineScope
import com.elderex.client.data.auth.AccountControlConnection
import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.di.AccountPushRegistrationApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The provider name leads the fingerprint material, so a different provider yields a different
 * digest.
 */
internal const val PROVIDER_FCM = "fcm"

/** No part of the flow waits on the platform indefinitely past this bound. */
internal const val FCM_TOKEN_TIMEOUT_MS = 30_000L

/**
 * A hex SHA-256 over the provider, the identity tuple the token was registered under, and the
 * token, joined by NUL. Any component changing alters the digest.
 */
@Throws(NoSuchAlgorithmException::class)
internal fun pushRegistrationFingerprint(
    identity: PushIdentity,
    token: String,
): String {
    // NUL separates the fields, so shifting text across boundaries ("ab","c" versus "a","bc")
    // cannot produce the same material.
    val material =
        listOf(
            PROVIDER_FCM,
            identity.baseUrl,
            identity.accountId,
            identity.installationId,
            token,
        ).joinToString("\u0000")
    // Input is encoded as UTF-8, so the digest does not depend on the platform charset.
    val digest = MessageDigest.getInstance("SHA-256").digest(material.toByteArray(Charsets.UTF_8))
    // Each byte becomes two lowercase hex digits, giving 64 characters for the 32-byte digest.
    return digest.joinToString("") { byte -> "%02x".format(byte) }
}

/**
 * The redacted diagnostic line for a push failure. It carries the stage, the server's status and
 * code, or the exception's type with its message: the token being synced is scrubbed outright and
 * the result passes through [redactSecrets].
 */
internal fun pushFailureCause(
    stage: String,
    error: Throwable,
    token: String?,
): String {
    // For server errors, only the status and error code are kept, never the server's message.
    val base =
        if (error is AccountApiException) {
            "stage=$stage http=${error.statusCode} code=${error.errorCode}"
        } else {
            "stage=$stage ${error::class.java.simpleName}: ${error.message.orEmpty()}"
        }
    // A null or empty token skips replacement, because replacing an empty string would insert the
    // marker between every character.
    val withoutToken = if (token.isNullOrEmpty()) base else base.replace(token, "<redacted>")
    return redactSecrets(withoutToken)
}

/** Registers this install's push token with the account service. */
class PushRegistrationManager(
    private val context: Context,
    private val platform: PushPlatform,
    private val accountSessions: AccountSessionManager,
    private val api: AccountApi,
    private val settings: NotificationSettings,
    private val scope: CoroutineScope,
) {
    private val registrations: PushRegistrationApi = AccountPushRegistrationApi(api)
    private val record: PushRegistrationRecord = SharedPreferencesPushRegistrationRecord(context)

    /** Token refreshes may arrive back to back; one registration runs at a time. */
    private val syncing = Mutex()

    /**
     * Registers a token the platform handed out. A token already registered under the same
     * account and install (same fingerprint) is not sent again.
     */
    fun onNewToken(token: String): Job = scope.launch {
        syncing.withLock {
            try {
                register(token)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (failure: Exception) {
                DebugLog.log("push", pushFailureCause("register", failure, token))
            }
        }
    }

    private suspend fun register(token: String) {
        val session = accountSessions.session.value ?: return
        val bearer = accountSessions.accessToken() ?: return
        val fingerprint = pushRegistrationFingerprint(PushIdentity(session.baseUrl, session.accountId, session.installationId), token)
        if (record.read() == fingerprint) return
        if (!registrations.serverSupportsFcm(session.baseUrl)) return
        registrations.register(AccountControlConnection(session.baseUrl, bearer), token)
        record.write(fingerprint)
    }
}
