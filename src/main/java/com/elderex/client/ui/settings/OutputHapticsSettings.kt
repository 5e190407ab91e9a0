package com.elderex.client.ui.settings

import com.elderex.client.data.repository.SettingsStore
import kotlinx.coroutines.CoroutineScope

/** Haptic feedback while output streams. */
class OutputHapticsSettings(
    private val settings: SettingsStore,
    private val scope: CoroutineScope,
)
