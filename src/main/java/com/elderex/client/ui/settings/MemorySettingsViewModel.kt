package com.elderex.client.ui.settings

import androidx.lifecycle.ViewModel
import com.elderex.client.data.repository.ConfigRepository
import com.elderex.client.data.repository.ProfileManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class MemorySettingsViewModel @Inject constructor(
    private val config: ConfigRepository,
    private val profileManager: ProfileManager,
) : ViewModel()
