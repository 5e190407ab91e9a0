package com.elderex.client.ui.localization

import com.elderex.client.data.repository.SettingsStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope

@Singleton
class AppLanguageProvider @Inject constructor(private val settingsStore: SettingsStore, private val scope: CoroutineScope)
