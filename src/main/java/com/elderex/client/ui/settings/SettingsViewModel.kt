package com.elderex.client.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.repository.SettingsStore
import com.elderex.client.ui.localization.LanguagePreference
import com.elderex.client.ui.workspace.WorkspaceMode
import com.elderex.client.ui.workspace.WorkspacePreference
import com.elderex.client.ui.workspace.WorkspacePreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** The settings page and its language and about pages: the stored language choice and the gateway's version. */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val settings: SettingsStore,
    private val rest: HermesRestApi,
    private val outputHaptics: OutputHapticsSettings,
    private val workspace: WorkspacePreferences,
) : ViewModel() {
    /** SYSTEM until the store is read, the same answer an empty store gives. */
    val languagePreference: StateFlow<LanguagePreference> =
        settings.languagePreference.stateIn(viewModelScope, SharingStarted.Eagerly, LanguagePreference.SYSTEM)

    /** Stored only: the activity re-provides the language from the store, so every screen follows. */
    fun setAppLanguage(value: LanguagePreference) {
        viewModelScope.launch { settings.setLanguagePreference(value) }
    }

    /** The sessions workspace's split: AUTO shows the list beside the chat in a wide window. */
    val workspacePreference: StateFlow<WorkspacePreference> = workspace.choices.state

    fun toggleSplit() {
        workspace.choices.mode(if (workspacePreference.value.mode == WorkspaceMode.AUTO) WorkspaceMode.SINGLE else WorkspaceMode.AUTO)
    }

    /** The `version` that `GET /api/status` reports; null while the gateway can't be reached or names none. */
    suspend fun gatewayVersion(): String? = try {
        val status = rest.json.parseToJsonElement(rest.getRaw("/api/status")) as? JsonObject
        (status?.get("version") as? JsonPrimitive)?.content
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
}
