package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class SessionPhaseStore(
    private val context: Context
) : SessionPhaseSnapshot {
    private val key = stringPreferencesKey("runtimes")

    override suspend fun read(): List<SessionPhaseRecord> {
        return runCatching {
            // Read errors become empty preferences and any other failure an empty list, so read
            // never throws.
            context.getSessionPhaseDataStore().data.catch { emit(emptyPreferences()) }
                .map { prefs -> decodePhaseRecords(prefs[key]) }
                .first()
        }.getOrElse { emptyList() }
    }

    override suspend fun write(records: List<SessionPhaseRecord>) {
        // Failures are swallowed; callers cannot tell whether the records were stored.
        runCatching {
            context.getSessionPhaseDataStore().edit { prefs ->
                prefs[key] = encodePhaseRecords(records)
            }
        }
    }

    suspend fun clear() {
        // Removes only this key, leaving other entries in the store intact.
        runCatching { context.getSessionPhaseDataStore().edit { prefs -> prefs.remove(key) } }
    }
}
