package com.elderex.client.data.auth

import com.elderex.client.data.network.AccountTokensDto
import kotlinx.serialization.json.Json

/** Persists the account session inside the encrypted credential store. */
class AccountSessionStore(
    private val store: EncryptedCredentialStore,
) {
    /** The saved session, or null when none is saved or the record no longer decodes. */
    fun load(): AccountSession? = store.prefs.getString(KEY, null)?.let {
        runCatching { Json.decodeFromString<AccountSession>(it) }.getOrNull()
    }

    fun save(session: AccountSession) {
        store.prefs.edit().putString(KEY, Json.encodeToString(AccountSession.serializer(), session)).apply()
    }

    /** The tokens of the saved session, kept beside it; null when absent or unreadable. */
    internal fun tokens(): AccountTokensDto? = store.prefs.getString(TOKENS_KEY, null)?.let {
        runCatching { Json.decodeFromString<AccountTokensDto>(it) }.getOrNull()
    }

    /** Replaces the tokens after a refresh; the session record itself stays as it was. */
    internal fun saveTokens(tokens: AccountTokensDto) {
        store.prefs.edit().putString(TOKENS_KEY, Json.encodeToString(AccountTokensDto.serializer(), tokens)).apply()
    }

    /** Drops the session and its tokens; the account service's address stays. */
    internal fun clear() {
        store.prefs.edit().remove(KEY).remove(TOKENS_KEY).apply()
    }

    /** The gateway set up directly by its address and token, kept in the same file. */
    internal fun gatewayConfig(): GatewayConfig? = store.load()

    /**
     * The account service's address, a setting like the gateway's address: sign-in sends the
     * e-mail code through it and the signed-in session keeps it as its base URL.
     */
    fun serviceUrl(): String? = store.prefs.getString(SERVICE_URL_KEY, null)

    fun saveServiceUrl(url: String) {
        store.prefs.edit().putString(SERVICE_URL_KEY, url).apply()
    }

    private companion object {
        const val KEY = "account_session"
        const val TOKENS_KEY = "account_tokens"
        const val SERVICE_URL_KEY = "account_service_url"
    }
}
