package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.modelRecentsDataStore by preferencesDataStore(name = "model_recents")

/** Recently used models. */
class ModelRecentsStore(
    private val context: Context,
) {
    /** The recently used models as [favKey]s, the latest first. */
    val recents: Flow<List<String>> = context.modelRecentsDataStore.data.map { prefs ->
        prefs.asMap().entries.sortedByDescending { it.value as? Long ?: 0L }.map { it.key.name }
    }

    /**
     * Stamps the model with the time it was last switched to, one key per [favKey], and drops the
     * oldest stamps beyond [LIMIT] so the store cannot grow without bound.
     */
    suspend fun record(provider: String, model: String) {
        context.modelRecentsDataStore.edit { prefs ->
            prefs[longPreferencesKey(favKey(provider, model))] = System.currentTimeMillis()
            prefs.asMap().entries.sortedByDescending { it.value as? Long ?: 0L }.drop(LIMIT).forEach { prefs.remove(it.key) }
        }
    }

    private companion object {
        const val LIMIT = 20
    }
}
