package com.elderex.client.ui.tuning

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/** One DataStore per process for this file; a second instance on it would throw. */
private val Context.sessionListTuningDataStore: DataStore<Preferences>
    by preferencesDataStore(name = "session_list_tuning")

private val TUNING_KEY = stringPreferencesKey("tuning")

// Unknown keys are skipped and missing ones take their defaults, so tunings saved by an older or
// newer build still load.
private val tuningJson = Json { ignoreUnknownKeys = true }

/** Keeps the session-list tuning across launches, as one JSON value. */
class SessionListTuningStore internal constructor(private val dataStore: DataStore<Preferences>) {
    @Inject
    constructor(@ApplicationContext context: Context) : this(context.sessionListTuningDataStore)

    /** The saved tuning, or the defaults when nothing (or nothing readable) is saved. */
    val tuning: Flow<SessionListTuning> = dataStore.data.map { prefs ->
        prefs[TUNING_KEY]
            ?.let { runCatching { tuningJson.decodeFromString(SessionListTuning.serializer(), it) }.getOrNull() }
            ?: SessionListTuning()
    }

    suspend fun save(tuning: SessionListTuning) {
        val encoded = tuningJson.encodeToString(SessionListTuning.serializer(), tuning)
        dataStore.edit { it[TUNING_KEY] = encoded }
    }
}
