package com.elderex.client.ui.settings

import androidx.lifecycle.ViewModel
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.repository.SettingsStore
import com.elderex.client.ui.workspace.WorkspacePreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val settings: SettingsStore,
    private val rest: HermesRestApi,
    private val outputHaptics: OutputHapticsSettings,
    private val workspace: WorkspacePreferences,
) : ViewModel()
