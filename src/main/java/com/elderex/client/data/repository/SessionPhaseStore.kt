package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** Highest [SessionPhaseRecord.v] this build reads. */
internal const val SESSION_PHASE_RECORD_VERSION = 1

/** One DataStore per process; a second instance on the same file would throw. */
private val Context.phaseDataStore: DataStore<Preferences> by preferencesDataStore(name = "session_phases")

internal fun Context.getSessionPhaseDataStore(): DataStore<Preferences> = phaseDataStore

private val phaseJson = Json { ignoreUnknownKeys = true }
private val phaseListSerializer = ListSerializer(SessionPhaseRecord.serializer())

/**
 * Unreadable input yields an empty list, and records of a newer version or without a session id
 * are dropped, so a bad payload only loses the restored phases, never the start.
 */
internal fun decodePhaseRecords(raw: String?): List<SessionPhaseRecord> =
    runCatching { phaseJson.decodeFromString(phaseListSerializer, raw ?: "[]") }
        .getOrDefault(emptyList())
        .filter { it.v in 1..SESSION_PHASE_RECORD_VERSION && it.sessionId.isNotBlank() }

internal fun encodePhaseRecords(records: List<SessionPhaseRecord>): String =
    phaseJson.encodeToString(phaseListSerializer, records.filter { it.sessionId.isNotBlank() })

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
