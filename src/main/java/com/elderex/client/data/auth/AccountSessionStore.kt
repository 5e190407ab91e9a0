package com.elderex.client.data.auth

import kotlinx.serialization.json.Json

/** Persists the account session inside the encrypted credential store. */
class AccountSessionStore(
    private val store: EncryptedCredentialStore,
) {
    /** The saved session, or null when none is saved or the record no longer decodes. */
    fun load(): AccountSession? = store.prefs.getString(KEY, null)?.let {
        runCatching { Json.decodeFromString<AccountSession>(it) }.getOrNull()
    }

    private companion object {
        const val KEY = "account_session"
    }
}
