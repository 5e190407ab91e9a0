package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.elderex.client.data.sync.AccountModelPreferences
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/** The on-device presets, one string key per [favKey]; used while the account does not sync them. */
internal val Context.reasoningPresetDataStore by preferencesDataStore(name = "reasoning_presets")

/**
 * The reasoning effort the user chose for each model, keyed by [favKey] of its
 * provider and model.
 */
class ReasoningPresetStore(
    private val context: Context,
    /**
     * When non-null and the account uses cloud preferences, presets live on the
     * account's rows instead of the on-device [reasoningPresetDataStore] — see [set]/[presets].
     */
    val sync: AccountModelPreferences? = null,
) {
    /**
     * Entries whose value is not a String are skipped, not failed.
     */
    val legacyPresets: Flow<Map<String, String>> =
        context.reasoningPresetDataStore.data.map { prefs ->
            prefs.asMap().entries.mapNotNull { (key, value) ->
                (value as? String)?.let { key.name to it }
            }.toMap()
        }

    /** favKey(provider, model) -> reasoning effort, for every model that has a preset set. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val presets: Flow<Map<String, String>> = flow {
        if (sync == null) {
            emitAll(legacyPresets)
        } else {
            // Bind first so the state collected below belongs to the current account.
            sync.ensureBound()
            // transformLatest cancels the previous inner flow on each new state, so switching
            // useCloud stops collecting the old source.
            emitAll(sync.state.transformLatest { state ->
                // Cloud rows when the account syncs, otherwise the on-device store.
                if (state.useCloud) {
                    val projected = state.projected()
                    emitAll(flowOf(projected.mapNotNull { dto ->
                        dto.reasoningPreset?.let { favKey(dto.provider, dto.model) to it }
                    }.toMap()))
                } else {
                    emitAll(legacyPresets)
                }
            })
        }
    }

    suspend fun set(provider: String, model: String, effort: String, confirmedOwner: String? = null) {
        if (sync != null) {
            // Capture the owner before binding, so the check after ensureBound can tell whether
            // the signed-in account changed in the meantime.
            val owner = confirmedOwner ?: sync.currentOwnerKey()
            sync.ensureBound()
            // The signed-in account changed while binding; drop the write.
            if (sync.currentOwnerKey() != owner) return
            val snapshot = sync.state.value
            if (snapshot.useCloud) {
                sync.setReasoning(provider, model, effort, owner)
                return
            }
        }
        // Reached when there is no sync or the account does not use cloud preferences.
        context.reasoningPresetDataStore.edit {
            it[stringPreferencesKey(favKey(provider, model))] = effort
        }
    }

    /** The same map as [presets], for callers that read it once; JVM-named apart from its getter. */
    @JvmName("presetsFlow")
    fun getPresets(): Flow<Map<String, String>> = presets
}
