package com.elderex.client.notifications

import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.NotificationSettings
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.SessionReadStore
import com.elderex.client.data.repository.SessionRepository
import com.elderex.client.ui.localization.AppLanguageProvider
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope

/** Posts and cancels the per-session notifications. */
@Singleton
class SessionNotificationCoordinator @Inject constructor(
    private val runtimes: SessionRuntimeStore,
    private val settings: NotificationSettings,
    private val notifier: HermesNotifier,
    private val languages: AppLanguageProvider,
    private val profiles: ProfileManager,
    private val sessions: SessionRepository,
    private val badge: LauncherBadge,
    private val readStore: SessionReadStore,
    private val appScope: CoroutineScope,
)
