/*
 * Holds the models page state by combining the shared catalog with the profile's default model. In
 * init, a collector mirrors every catalog update into the state, and a first non-forced load also
 * runs. load refreshes the catalog and reads the active profile's config, and select writes a new
 * default through ConfigRepository. pendingKey lets only one select run at a time. Messages are
 * kept in both languages until the screen calls clearMessage.
 */
package com.elderex.client.ui.models

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.network.ModelProviderDto
import com.elderex.client.data.repository.ConfigRepository
import com.elderex.client.data.repository.InstanceModelPreferences
import com.elderex.client.data.repository.ModelCatalogStore
import com.elderex.client.data.repository.ModelFavoritesStore
import com.elderex.client.data.repository.ModelRepository
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ReasoningPresetStore
import com.elderex.client.data.repository.favKey
import com.elderex.client.data.sync.AccountModelPreferences
import com.elderex.client.data.sync.LegacyModelImport
import com.elderex.client.data.sync.legacyModelImport
import com.elderex.client.ui.localization.LocalizedText
import com.elderex.client.ui.localization.localizedText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive

/** The models page: the catalog by provider, the profile's default model and [pendingKey] while one is being set. */
data class ModelsUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val error: AppError? = null,
    val providers: List<ModelProviderDto> = emptyList(),
    val defaultProvider: String? = null,
    val defaultModel: String? = null,
    val pendingKey: String? = null,
    val message: LocalizedText? = null,
)

/**
 * The catalog comes from [ModelCatalogStore] (shared with the chat's picker), the default model from
 * the profile's config; favorites from [ModelFavoritesStore], which follows the instance or account
 * sync when one is active.
 */
@HiltViewModel
class ModelsViewModel @Inject constructor(
    private val models: ModelRepository,
    private val favoritesStore: ModelFavoritesStore,
    private val profileManager: ProfileManager,
    private val configRepo: ConfigRepository,
    private val catalogStore: ModelCatalogStore,
    private val reasoningPresets: ReasoningPresetStore,
) : ViewModel() {
    /**
     * This is the only writer of the page state; the screen reads it through state.
     */
    private val _state = MutableStateFlow(ModelsUiState())
    val state: StateFlow<ModelsUiState> = _state.asStateFlow()

    /**
     * Eager sharing starts collecting as soon as the view model exists. Readers see an empty set
     * until the store emits.
     */
    val favorites: StateFlow<Set<String>> = favoritesStore.favorites.stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /** The account's synced preferences, or null without an account sync. */
    val modelSync: AccountModelPreferences? get() = favoritesStore.sync

    /** This gateway instance's synced preferences, or null where the graph has none. */
    val instanceModels: InstanceModelPreferences? get() = favoritesStore.instance

    /**
     * Two coroutines run side by side: one keeps mirroring the catalog for the life of the view
     * model, and one does a single first load.
     */
    init {
        viewModelScope.launch {
            // An error is raised only when the catalog failed with nothing to show. A failed
            // refresh that still has providers clears the error instead.
            catalogStore.active.collect { catalog ->
                _state.update {
                    it.copy(
                        providers = catalog.providers,
                        refreshing = catalog.refreshing,
                        error = if (catalog.failed && catalog.providers.isEmpty()) AppError(AppErrorCode.RPC_FAILED, true, stage = "models_load") else null,
                    )
                }
            }
        }
        // This first load is not forced, so the catalog store can serve what it already holds.
        viewModelScope.launch { load(force = false) }
    }

    fun refresh() {
        // A forced load, launched in the view model's scope; the caller gets no result.
        viewModelScope.launch { load(force = true) }
    }

    /** Foreground recovery: reads the catalog and the default again; true when both came back. */
    suspend fun recoverForForeground(): Boolean = load(force = true)

    /**
     * Returns true only when the config was read and the catalog did not fail. Foreground recovery
     * relies on this result.
     */
    private suspend fun load(force: Boolean): Boolean {
        // refreshing is set to true before the catalog refresh, and set back to false in the final
        // update below.
        _state.update { it.copy(refreshing = true) }
        catalogStore.refresh(force)
        // A blank active profile becomes null for the config read. Any failure except cancellation
        // turns into a null config, so the page still loads.
        val config = try {
            configRepo.get(profileManager.active.value.ifBlank { null })
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that leaving the page stops the load instead of
            // recording a null config.
            throw e
        } catch (e: Exception) {
            null
        }
        // The value is read after refresh returns, so it reflects the refresh just requested.
        val catalog = catalogStore.active.value
        // A missing, non-primitive or blank "model" or "provider" entry keeps the previous value.
        // For example, a config without "provider" leaves defaultProvider unchanged.
        _state.update {
            it.copy(
                loading = false,
                refreshing = false,
                defaultModel = (config?.get("model") as? JsonPrimitive)?.content?.takeIf(String::isNotBlank) ?: it.defaultModel,
                defaultProvider = (config?.get("provider") as? JsonPrimitive)?.content?.takeIf(String::isNotBlank) ?: it.defaultProvider,
                error = if (catalog.failed && catalog.providers.isEmpty()) AppError(AppErrorCode.RPC_FAILED, true, stage = "models_load") else null,
            )
        }
        return config != null && !catalog.failed
    }

    /**
     * The store does the toggle and keeps the favorites; the favorites flow carries the change
     * back.
     */
    fun toggleFavorite(provider: String, model: String) {
        viewModelScope.launch { favoritesStore.toggle(provider, model) }
    }

    /** Makes [model] the profile's default; the row shows a spinner until the gateway answers. */
    fun select(provider: String, model: String) {
        // A second select while one is pending is ignored. The rows also refuse clicks while a key
        // is pending.
        if (_state.value.pendingKey != null) return
        // The pending key matches the one the row compares against, so that row shows the spinner.
        _state.update { it.copy(pendingKey = favKey(provider, model)) }
        viewModelScope.launch {
            // A blank active profile is written as "default" here, whereas load reads such a
            // profile as null.
            val profile = profileManager.active.value.ifBlank { DEFAULT_PROFILE }
            runCatching { configRepo.setProfileModel(profile, provider, model) }
                .onSuccess {
                    // On success, the default is changed locally to the chosen model without
                    // reading the config again.
                    _state.update {
                        it.copy(
                            pendingKey = null, defaultProvider = provider, defaultModel = model,
                            message = localizedText("默认模型已设为 $model", "Default model set to $model"),
                        )
                    }
                }
                .onFailure { e ->
                    val detail = e.message?.takeIf(String::isNotBlank)
                    // On failure, the previous default stays and the pending key is cleared. The
                    // error's message is added after a colon only when it is not blank.
                    _state.update {
                        it.copy(
                            pendingKey = null,
                            message = localizedText(
                                "无法设置默认模型" + detail?.let { d -> "：$d" }.orEmpty(),
                                "Couldn't set the default model" + detail?.let { d -> ": $d" }.orEmpty(),
                            ),
                        )
                    }
                }
        }
    }

    /** The on-device favorites and presets, as the sync panels offer them for import. */
    suspend fun loadLegacyImport(): LegacyModelImport =
        legacyModelImport(favoritesStore.legacyFavorites.first(), reasoningPresets.legacyPresets.first())

    /**
     * The screen calls this after showing the message, so that the message is not shown again.
     */
    fun clearMessage() = _state.update { it.copy(message = null) }

    private companion object {
        /**
         * The profile that receives the default when no active profile name is set.
         */
        const val DEFAULT_PROFILE = "default"
    }
}
