package com.elderex.client.ui.localization

/**
 * Text held in both languages by state that outlives a language change (view-model messages), and
 * resolved only when drawn.
 */
data class LocalizedText(val zh: String, val en: String) {
    fun resolve(language: AppLanguage): String = language.localized(zh, en)
}

fun localizedText(zh: String, en: String): LocalizedText = LocalizedText(zh, en)
