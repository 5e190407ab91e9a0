/*
 * Stores six notification switches in a Preferences DataStore and exposes them as a
 * NotificationPrefs flow. Reads map each absent key to the default of a fresh NotificationPrefs;
 * update reads, transforms and writes every key back inside one edit, so concurrent updates do not
 * overwrite each other's fields.
 */
package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import com.elderex.client.notifications.NotificationPrefs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The delegate keeps a single DataStore instance for the file name, as DataStore requires.
 */
private val Context.notificationSettingsDataStore by preferencesDataStore(name = "notification_settings")

/**
 * Notification preferences. An absent key reads as [NotificationPrefs]' default, so the master
 * switch stays off until the user turns it on.
 */
class NotificationSettings(
    private val context: Context,
) {
    // distinctUntilChanged skips re-emitting when a write leaves the mapped preferences equal.
    val prefs: Flow<NotificationPrefs> = context.notificationSettingsDataStore.data
        .map { it.toPrefs() }
        .distinctUntilChanged()

    /** The master switch alone, for the push and monitoring paths that only gate on it. */
    val enabled: Flow<Boolean> = prefs.map { it.enabled }.distinctUntilChanged()

    /** Applies [transform] to the stored preferences in one DataStore transaction. */
    suspend fun update(transform: (NotificationPrefs) -> NotificationPrefs) {
        context.notificationSettingsDataStore.edit { stored ->
            val next = transform(stored.toPrefs())
            // Every field is written, even unchanged ones, so after the first update no key reads
            // back as a default.
            stored[ENABLED] = next.enabled
            stored[APPROVALS] = next.approvals
            stored[RUN_FINISHED] = next.runFinished
            stored[RUN_FAILED] = next.runFailed
            stored[RUN_PROGRESS] = next.runProgress
            stored[ONBOARDING_SEEN] = next.onboardingSeen
        }
    }

    private fun Preferences.toPrefs(): NotificationPrefs {
        // Defaults come from a fresh NotificationPrefs, so changing its constructor defaults
        // changes what unset keys read as.
        val defaults = NotificationPrefs()
        return NotificationPrefs(
            enabled = this[ENABLED] ?: defaults.enabled,
            approvals = this[APPROVALS] ?: defaults.approvals,
            runFinished = this[RUN_FINISHED] ?: defaults.runFinished,
            runFailed = this[RUN_FAILED] ?: defaults.runFailed,
            runProgress = this[RUN_PROGRESS] ?: defaults.runProgress,
            onboardingSeen = this[ONBOARDING_SEEN] ?: defaults.onboardingSeen,
        )
    }

    // Key names are the stored file's format; renaming one loses that user's saved value.
    private companion object {
        val ENABLED = booleanPreferencesKey("enabled")
        val APPROVALS = booleanPreferencesKey("approvals")
        val RUN_FINISHED = booleanPreferencesKey("run_finished")
        val RUN_FAILED = booleanPreferencesKey("run_failed")
        val RUN_PROGRESS = booleanPreferencesKey("run_progress")
        val ONBOARDING_SEEN = booleanPreferencesKey("onboarding_seen")
    }
}
