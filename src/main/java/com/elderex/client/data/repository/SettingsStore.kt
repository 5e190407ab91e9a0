package com.elderex.client.data.repository

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.LanguagePreference
import com.elderex.client.ui.localization.resolve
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

    /** The language to draw in, SYSTEM resolved against the device locale. */
    val appLanguage: Flow<AppLanguage> = languagePreference.map { it.resolve() }.distinctUntilChanged()

    /** Whether [com.elderex.client.data.diagnostics.DebugLog] writes to the system log. */
    val debugLogging: Flow<Boolean> = dataStore.data
        .map { resolveDebugLogging(it[DEBUG_LOGGING], debuggableBuild) }
        .distinctUntilChanged()

    private companion object {
        val LANGUAGE = stringPreferencesKey("app_language")
        val DEBUG_LOGGING = booleanPreferencesKey("debug_logging")
    }
}
