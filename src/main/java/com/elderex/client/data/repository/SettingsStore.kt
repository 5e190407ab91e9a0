package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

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

/** App settings, kept in [settingsDataStore]. */
class SettingsStore(
    private val context: Context,
)
