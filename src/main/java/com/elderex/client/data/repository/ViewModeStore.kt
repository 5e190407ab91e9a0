package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.elderex.client.ui.sessions.ViewMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.viewModeDataStore by preferencesDataStore(name = "view_mode")

/** Chosen view mode of the session list, so the list reopens on the tab the user left. */
class ViewModeStore(
    private val context: Context,
) {
    /** An absent or unknown value is the sessions tab. */
    val mode: Flow<ViewMode> = context.viewModeDataStore.data.map { prefs ->
        ViewMode.entries.firstOrNull { it.name == prefs[KEY] } ?: ViewMode.SESSIONS
    }

    suspend fun set(mode: ViewMode) {
        context.viewModeDataStore.edit { it[KEY] = mode.name }
    }

    private companion object {
        val KEY = stringPreferencesKey("mode")
    }
}
