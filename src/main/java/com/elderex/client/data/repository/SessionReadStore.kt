package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * Delegate keeps one DataStore per process; a second instance on the same file throws.
 */
private val Context.sessionReadDataStore: DataStore<Preferences>
    by preferencesDataStore(name = "session_read_state")

/** Which sessions were read, and up to when. */
class SessionReadStore(
    private val context: Context,
) {
    /** Tokens of the sessions this device has already seen; read by [SessionReadStoreCollector]. */
    val knownKey: Preferences.Key<Set<String>> = stringSetPreferencesKey("known")

    companion object {
        /**
         * Read marks, unsent records and pins name a session the same way, so one token finds
         * all three.
         */
        fun token(profile: String?, sessionId: String, deviceId: String?): String =
            PinStore.token(profile, sessionId, deviceId)
    }
}
