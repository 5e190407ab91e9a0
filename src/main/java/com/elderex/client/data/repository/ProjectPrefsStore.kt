/*
 * Stores which project ids are collapsed in a Preferences DataStore and exposes them as a flow. A
 * toggle rewrites the stored set inside one edit, so collectors of collapsed then receive the
 * updated set.
 */
package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate keeps one DataStore per file name, so every instance of this class shares the same
 * stored set.
 */
private val Context.projectPrefsDataStore: DataStore<Preferences> by preferencesDataStore(name = "project_prefs")

/** Per-project display preferences. */
class ProjectPrefsStore(
    private val context: Context,
) {
    /** Ids of the projects folded shut in the project tree; kept on the device only. */
    val collapsed: Flow<Set<String>> = context.projectPrefsDataStore.data.map { it[COLLAPSED] ?: emptySet() }

    suspend fun toggleCollapsed(projectId: String) {
        // Edit runs this read-modify-write as one serialized update, so concurrent toggles don't
        // overwrite each other.
        context.projectPrefsDataStore.edit { prefs ->
            val current = prefs[COLLAPSED] ?: emptySet()
            // A missing key counts as an empty set. With {"a"} stored, toggling "a" gives {} and
            // toggling "b" gives {"a", "b"}.
            prefs[COLLAPSED] = if (projectId in current) current - projectId else current + projectId
        }
    }

    private companion object {
        val COLLAPSED = stringSetPreferencesKey("collapsed")
    }
}
