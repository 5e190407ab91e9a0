package com.elderex.client.ui.usage

import androidx.lifecycle.ViewModel
import com.elderex.client.data.repository.AnalyticsRepository
import com.elderex.client.data.repository.ConfigRepository
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.SettingsStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class UsageViewModel @Inject constructor(
    private val analytics: AnalyticsRepository,
    private val configRepo: ConfigRepository,
    private val profileManager: ProfileManager,
    private val settings: SettingsStore,
) : ViewModel()
