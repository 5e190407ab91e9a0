package com.elderex.client.notifications

import android.content.Context
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ToolsRepository
import com.elderex.client.ui.localization.AppLanguageProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Notifies when a messaging channel fails. */
@Singleton
class ChannelHealthWatcher @Inject constructor(
    @ApplicationContext private val context: Context,
    private val tools: ToolsRepository,
    private val profiles: ProfileManager,
    private val notifier: HermesNotifier,
    private val languages: AppLanguageProvider,
)
