/*
 * Tracks which provider/model pairs are favorites, taking them from one of three sources: an
 * active instance, the account's cloud-synced preferences, or a string set in local DataStore.
 * Reads go through originalFavorites, which picks account or local data, and favorites then lets
 * an active instance override that choice. toggle checks the same sources in the same order, so a
 * write lands where reads currently come from.
 */
package com.elderex.client.data.repository

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import com.elderex.client.data.sync.AccountModelPreferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/** The on-device favorites, used while the account does not sync them. */
internal val Context.modelFavoritesDataStore by preferencesDataStore(name = "model_favorites")

class ModelFavoritesStore(
    private val context: Context,
    val sync: AccountModelPreferences? = null,
    val instance: InstanceModelPreferences? = null
) {
    private val key = stringSetPreferencesKey("favorites")

    // A store that has never been written emits an empty set, not null.
    val legacyFavorites: Flow<Set<String>> =
        context.modelFavoritesDataStore.data.map { it[key] ?: emptySet() }

    // Account favorites when cloud sync is in use, otherwise the locally stored set.
    private val originalFavorites: Flow<Set<String>> = flow {
        if (sync == null) {
            emitAll(legacyFavorites)
        } else {
            // The sync source is bound before its state is collected.
            sync.ensureBound()
            // transformLatest cancels the inner local-set collection whenever state changes, so
            // turning useCloud on stops local emissions.
            emitAll(sync.state.transformLatest { state ->
                if (state.useCloud) {
                    emit(state.projected().filter { it.favorite }.map { favKey(it.provider, it.model) }.toSet())
                } else {
                    emitAll(legacyFavorites)
                }
            })
        }
    }

    // An active instance overrides the account/local favorites.
    val favorites: Flow<Set<String>> =
        instance?.let { inst -> combine(originalFavorites, inst.state) { base, instanceState -> if (instanceState.active) instanceState.favorites else base } }
            ?: originalFavorites

    suspend fun toggle(provider: String, model: String, confirmedOwner: String? = null, instanceOwner: String? = null) {
        val instanceState = instance
        // The active-instance check comes first, matching the override in favorites.
        if (instanceState != null && instanceState.state.value.active) {
            instanceState.set(
                provider = provider,
                model = model,
                field = "favorite",
                value = !instanceState.state.value.favorites.contains(favKey(provider, model)),
                expectedOwner = instanceOwner ?: instanceState.state.value.owner
            )
            return
        }
        if (sync != null) {
            // The owner is captured before ensureBound so the check below can detect a change made
            // during binding.
            val owner = confirmedOwner ?: sync.currentOwnerKey()
            sync.ensureBound()
            // The signed-in owner changed while binding; drop the toggle.
            if (sync.currentOwnerKey() != owner) return
            if (sync.state.value.useCloud) {
                val original = sync.state.value.projected().find { it.provider == provider && it.model == model }
                // A pair with no projected entry, or one whose favorite is not true, becomes true.
                sync.setFavorite(provider, model, original?.favorite != true, owner)
                return
            }
        }
        context.modelFavoritesDataStore.edit { prefs ->
            val current = prefs[key] ?: emptySet()
            val value = favKey(provider, model)
            // Removes the key if present, otherwise adds it.
            prefs[key] = if (current.contains(value)) current - value else current + value
        }
    }
}
