/*
 * Tests language choice and bilingual text. The SYSTEM preference follows the default Locale,
 * mapping Chinese to ZH and anything else to EN, while explicit preferences ignore the locale. An
 * error's message appends its code in parentheses and its summary omits it. Every error code must
 * have distinct, non-blank text in both languages, and the extension, function and localizedText
 * forms must pick the same way.
 */
package com.elderex.client.ui.localization

import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LocalizationTest {
    @Test
    fun systemPreferenceFollowsTheDeviceLocale() {
        // Locale's default is process-wide, so it is saved here and restored in finally, even when
        // an assertion fails.
        val saved = Locale.getDefault()
        try {
            Locale.setDefault(Locale.TRADITIONAL_CHINESE)
            assertEquals(AppLanguage.ZH, LanguagePreference.SYSTEM.resolve())
            Locale.setDefault(Locale.FRANCE)
            // A non-Chinese locale such as France falls back to EN.
            assertEquals(AppLanguage.EN, LanguagePreference.SYSTEM.resolve())
            assertEquals(AppLanguage.ZH, LanguagePreference.ZH.resolve())
            assertEquals(AppLanguage.EN, LanguagePreference.EN.resolve())
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun errorMessagesCarryTheCodeInBothLanguages() {
        val error = AppError(AppErrorCode.CONNECTION_FAILED, true)
        assertEquals("无法连接到服务（HR-CONN-002）", error.localizedMessage(AppLanguage.ZH))
        assertEquals("Couldn't reach the service (HR-CONN-002)", localizedMessage(error, AppLanguage.EN))
        assertEquals("Couldn't reach the service", localizedSummary(error, AppLanguage.EN))
    }

    @Test
    fun everyCodeHasItsOwnTextInEachLanguage() {
        // Walks every enum entry, so a new code without text fails here with its name as the
        // message.
        AppErrorCode.entries.forEach { code ->
            val zh = localizedSummary(AppError(code, false), AppLanguage.ZH)
            val en = localizedSummary(AppError(code, false), AppLanguage.EN)
            assertTrue(code.name, zh.isNotBlank() && en.isNotBlank())
            // The Chinese and English summaries must differ, so neither language silently reuses
            // the other's text.
            assertNotEquals(code.name, zh, en)
        }
        val en = AppErrorCode.entries.map { localizedSummary(AppError(it, false), AppLanguage.EN) }
        // No two codes may share an English summary.
        assertEquals(en.size, en.toSet().size)
    }

    @Test
    fun textIsPickedByLanguageInEveryForm() {
        assertEquals("关闭", localized(AppLanguage.ZH, "关闭", "Close"))
        assertEquals("Close", AppLanguage.EN.localized("关闭", "Close"))
        assertEquals("已暂停", localizedText("已暂停", "Paused").resolve(AppLanguage.ZH))
    }
}
