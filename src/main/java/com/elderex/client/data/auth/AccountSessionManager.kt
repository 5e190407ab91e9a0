package com.elderex.client.data.auth

import android.content.Context
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.sync.ModelPreferenceCacheStore
import com.elderex.client.notifications.push.PushRegistrationManager
import dagger.Lazy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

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
}
