package com.elderex.client.ui.localization

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The language of the composition, provided once at the app's root from [AppLanguageProvider].
 * Static: a language change redraws everything anyway. English until provided, e.g. in previews.
 */
val LocalAppLanguage: ProvidableCompositionLocal<AppLanguage> = staticCompositionLocalOf { AppLanguage.EN }

/** The text for [language]; kept in its own file so it does not clash with [AppLanguage.localized]. */
fun localized(language: AppLanguage, zh: String, en: String): String = language.localized(zh, en)

/** The text for the composition's language. */
@Composable
fun l10n(zh: String, en: String): String = LocalAppLanguage.current.localized(zh, en)
