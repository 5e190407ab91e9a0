package com.elderex.client.ui.settings

import androidx.lifecycle.ViewModel
import com.elderex.client.data.repository.NotificationSettings
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class NotificationOnboardingViewModel @Inject constructor(
    private val settings: NotificationSettings,
) : ViewModel()
