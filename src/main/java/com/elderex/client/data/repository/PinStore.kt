package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.pinDataStore by preferencesDataStore(name = "pinned_sessions")

/**
 * Persists which sessions the user has pinned.
 * Keys are profile-qualified: "profileName/sessionId"
 * (profileName defaults to "default"), optionally prefixed with a device id.
 */
class PinStore(private val context: Context) {

    private val key = stringSetPreferencesKey("pinned")

    // Emits an empty set until anything has been pinned.
    val pinned: Flow<Set<String>> = context.pinDataStore.data.map { prefs ->
        prefs[key] ?: emptySet()
    }

    companion object {
        /**
         * Stable token for a session. [profile] is the profile **name**
         * (or "default"). [deviceId], when present and not blank, namespaces
         * the token per device.
         */
        fun token(profile: String?, sessionId: String, deviceId: String? = null): String {
            val base = "${profile ?: "default"}/$sessionId"
            // A null or blank device id yields the plain "profile/sessionId" token, e.g.
            // "default/42".
            val did = deviceId?.takeIf { it.isNotBlank() } ?: return base
            // Length-prefix so device="a" + id="b/c" can't collide with
            // device="a/b" + id="c" (the "/" join is ambiguous).
            return "device:${did.length}:$did/$base"
        }
    }

    /** Toggle pin state; returns the new pinned state. */
    suspend fun toggle(token: String): Boolean {
        val updated = context.pinDataStore.edit { prefs ->
            val current = prefs[key] ?: emptySet()
            // The whole read-modify-write runs inside one DataStore edit transaction, so
            // concurrent toggles of different tokens don't overwrite each other.
            prefs[key] = if (token in current) current - token else current + token
        }
        // Reads the result from the preferences edit returned rather than re-reading the flow, so
        // the answer reflects this toggle exactly.
        return (updated[key] ?: emptySet()).contains(token)
    }
}
