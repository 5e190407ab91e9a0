package com.elderex.client.notifications

import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.NotificationMonitoringStrategyStore
import com.elderex.client.data.repository.NotificationSettings
import com.elderex.client.ui.localization.AppLanguageProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** Quick-settings tile that turns notification monitoring on and off. */
@AndroidEntryPoint
class NotificationTileService : Hilt_NotificationTileService() {
    @Inject lateinit var settings: NotificationSettings
    @Inject lateinit var strategies: NotificationMonitoringStrategyStore
    @Inject lateinit var runtimes: SessionRuntimeStore
    @Inject lateinit var languages: AppLanguageProvider
}
