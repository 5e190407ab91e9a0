package com.elderex.client.ui.localization

import java.util.Locale

/** The language the UI is drawn in. Services use it as well as screens, so it is a plain enum. */
enum class AppLanguage { ZH, EN }

/** The user's choice in settings; SYSTEM follows the device locale. */
enum class LanguagePreference { SYSTEM, ZH, EN }

/** The language to draw in: any Chinese device locale gives Chinese, every other locale English. */
fun LanguagePreference.resolve(): AppLanguage = when (this) {
    LanguagePreference.ZH -> AppLanguage.ZH
    LanguagePreference.EN -> AppLanguage.EN
    LanguagePreference.SYSTEM ->
        if (Locale.getDefault().language.lowercase().startsWith("zh")) AppLanguage.ZH else AppLanguage.EN
}

/** Picks the text for this language; the top-level `localized` is the same for a language value. */
fun AppLanguage.localized(zh: String, en: String): String = if (this == AppLanguage.ZH) zh else en
