package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one DataStore per process; a second instance for this file would
 * conflict.
 */
private val Context.projectPrefsDataStore: DataStore<Preferences> by preferencesDataStore(name = "project_prefs")

/** Per-project display preferences. */
class ProjectPrefsStore(
    private val context: Context,
)
