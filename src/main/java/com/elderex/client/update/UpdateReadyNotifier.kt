package com.elderex.client.update

import com.elderex.client.notifications.HermesNotifier
import com.elderex.client.ui.localization.AppLanguageProvider
import javax.inject.Inject
import javax.inject.Singleton

/** Notifies that a downloaded update is ready to install. */
@Singleton
class UpdateReadyNotifier @Inject constructor(
    private val notifier: HermesNotifier,
    private val languages: AppLanguageProvider,
)
