package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.recentSearchesDataStore by preferencesDataStore(name = "recent_searches")

/** Recent search queries. */
class RecentSearchesStore(
    private val context: Context,
) {
    /** Newest first; one per line, as a query is a single line of text. */
    val recent: Flow<List<String>> = context.recentSearchesDataStore.data.map { prefs ->
        prefs[KEY]?.split('\n')?.filter { it.isNotBlank() }.orEmpty()
    }

    /** Puts [query] first, drops an older copy of it, and keeps the newest [MAX]. */
    suspend fun add(query: String) {
        val line = query.trim().replace('\n', ' ')
        if (line.isEmpty()) return
        context.recentSearchesDataStore.edit { prefs ->
            val kept = prefs[KEY]?.split('\n')?.filter { it.isNotBlank() && it != line }.orEmpty()
            prefs[KEY] = (listOf(line) + kept).take(MAX).joinToString("\n")
        }
    }

    suspend fun clear() {
        context.recentSearchesDataStore.edit { it.remove(KEY) }
    }

    private companion object {
        val KEY = stringPreferencesKey("queries")
        const val MAX = 10
    }
}
