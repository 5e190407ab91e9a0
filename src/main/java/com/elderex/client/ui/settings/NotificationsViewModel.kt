package com.elderex.client.ui.settings

import androidx.lifecycle.ViewModel
import com.elderex.client.data.repository.NotificationMonitoringStrategyStore
import com.elderex.client.data.repository.NotificationSettings
import com.elderex.client.notifications.push.PushRegistrationManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class NotificationsViewModel @Inject constructor(
    private val settings: NotificationSettings,
    private val strategyStore: NotificationMonitoringStrategyStore,
    private val push: PushRegistrationManager,
) : ViewModel()
