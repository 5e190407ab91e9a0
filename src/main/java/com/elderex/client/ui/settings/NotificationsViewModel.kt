package com.elderex.client.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.repository.NotificationMonitoringStrategyStore
import com.elderex.client.data.repository.NotificationSettings
import com.elderex.client.notifications.NotificationPrefs
import com.elderex.client.notifications.push.PushRegistrationManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The notification page: the master switch and the categories of [NotificationPrefs]. */
@HiltViewModel
class NotificationsViewModel @Inject constructor(
    private val settings: NotificationSettings,
    private val strategyStore: NotificationMonitoringStrategyStore,
    private val push: PushRegistrationManager,
) : ViewModel() {
    val prefs: StateFlow<NotificationPrefs> = settings.prefs.stateIn(viewModelScope, SharingStarted.Eagerly, NotificationPrefs())

    /** One read-modify-write in the store, so two quick toggles never undo each other. */
    fun update(transform: (NotificationPrefs) -> NotificationPrefs) {
        viewModelScope.launch { settings.update(transform) }
    }
}
