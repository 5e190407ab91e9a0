package com.elderex.client.data.repository

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.LanguagePreference
import com.elderex.client.ui.localization.resolve
import com.elderex.client.ui.workspace.WorkspaceMode
import com.elderex.client.ui.workspace.WorkspacePreference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

// Day-range choices for the usage-chart range picker.
val USAGE_RANGE_CHOICES = listOf(7, 30, 90)

/** Returns the stored debug-logging setting, or [buildDefault] when none is stored. */
fun resolveDebugLogging(stored: Boolean?, buildDefault: Boolean): Boolean =
    stored ?: buildDefault

/** Status of a sub-agent. */
enum class SubagentPhase { QUEUED, RUNNING, COMPLETED, FAILED, INTERRUPTED }

/**
 * The preferencesDataStore delegate yields one DataStore per process for the file name
 * "app_settings", so all settings share this single instance.
 */
internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "app_settings",
)

/**
 * The app's own settings, kept in the shared [settingsDataStore]. One instance (AppModule), so
 * every reader sees each write.
 */
class SettingsStore(context: Context) {
    private val dataStore = context.applicationContext.settingsDataStore

    /** Debuggable builds log by default; release builds only once the user turns logging on. */
    private val debuggableBuild =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** The stored choice; an absent or unknown value is SYSTEM. */
    val languagePreference: Flow<LanguagePreference> = dataStore.data
        .map { prefs -> LanguagePreference.entries.firstOrNull { it.name == prefs[LANGUAGE] } ?: LanguagePreference.SYSTEM }
        .distinctUntilChanged()

    suspend fun setLanguagePreference(value: LanguagePreference) {
        dataStore.edit { it[LANGUAGE] = value.name }
    }

    /** The language to draw in, SYSTEM resolved against the device locale. */
    val appLanguage: Flow<AppLanguage> = languagePreference.map { it.resolve() }.distinctUntilChanged()

    /** Whether [com.elderex.client.data.diagnostics.DebugLog] writes to the system log. */
    val debugLogging: Flow<Boolean> = dataStore.data
        .map { resolveDebugLogging(it[DEBUG_LOGGING], debuggableBuild) }
        .distinctUntilChanged()

    /** The user's choice, which from then on wins over the build's default. */
    suspend fun setDebugLogging(value: Boolean) {
        dataStore.edit { it[DEBUG_LOGGING] = value }
    }

    /** The split-pane choice; absent or unknown values fall back to the defaults, widths are clamped. */
    val workspacePreference: Flow<WorkspacePreference> = dataStore.data
        .map { prefs ->
            WorkspacePreference(
                mode = WorkspaceMode.entries.firstOrNull { it.name == prefs[WORKSPACE_MODE] } ?: WorkspaceMode.AUTO,
                listWidth = prefs[WORKSPACE_LIST_WIDTH] ?: WorkspacePreference().listWidth,
            ).normalized()
        }
        .distinctUntilChanged()

    suspend fun setWorkspacePreference(value: WorkspacePreference) {
        val normalized = value.normalized()
        dataStore.edit {
            it[WORKSPACE_MODE] = normalized.mode.name
            it[WORKSPACE_LIST_WIDTH] = normalized.listWidth
        }
    }

    private companion object {
        val LANGUAGE = stringPreferencesKey("app_language")
        val DEBUG_LOGGING = booleanPreferencesKey("debug_logging")
        val WORKSPACE_MODE = stringPreferencesKey("workspace_mode")
        val WORKSPACE_LIST_WIDTH = floatPreferencesKey("workspace_list_width")
    }
}
