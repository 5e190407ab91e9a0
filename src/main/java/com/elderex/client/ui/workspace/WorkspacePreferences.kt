/*
 * Builds a single shared preference state on the settings store's flow and setter.
 */
package com.elderex.client.ui.workspace

import com.elderex.client.data.repository.SettingsStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope

@Singleton
class WorkspacePreferences @Inject constructor(
    settings: SettingsStore,
    scope: CoroutineScope,
) {
    /**
     * Every injection shares this state and its write queue.
     */
    val choices = WorkspacePreferenceState(
        source = settings.workspacePreference,
        write = settings::setWorkspacePreference,
        scope = scope,
    )
}
