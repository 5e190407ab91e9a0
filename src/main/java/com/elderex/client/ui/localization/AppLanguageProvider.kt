package com.elderex.client.ui.localization

import com.elderex.client.data.repository.SettingsStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * The app's language for code outside composition (activities, notifications, services), kept in
 * step with the stored preference for the lifetime of [scope]. Until the store is read it follows
 * the device locale, the same answer the SYSTEM preference gives.
 */
@Singleton
class AppLanguageProvider @Inject constructor(
    settingsStore: SettingsStore,
    scope: CoroutineScope,
) {
    /** Observed by the activity to re-provide [LocalAppLanguage]. */
    val language: StateFlow<AppLanguage> =
        settingsStore.appLanguage.stateIn(scope, SharingStarted.Eagerly, LanguagePreference.SYSTEM.resolve())

    val current: AppLanguage get() = language.value
}
