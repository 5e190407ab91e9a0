package com.elderex.client.data.diagnostics

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.repository.SettingsStore
import com.elderex.client.data.repository.settingsDataStore
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.AppLanguageProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun crashIsWrittenWithBreadcrumbsAndCleared() {
        // HermesApp installed the crash capture at start; this crash goes through it.
        CrashReporter.clear(context)
        CrashReporter.breadcrumb("chat", "open chat#42")
        ConnectionIncidents.record("stalled-open", "token=abc phase=open")
        val crashing = Thread({ throw IllegalStateException("boom") }, "worker")
        crashing.start()
        crashing.join()
        val report = CrashReporter.pendingReport(context)!!
        assertTrue(report, "IllegalStateException: boom" in report && "thread=worker" in report)
        assertTrue(report, "[chat] open chat#42" in report && "stalled-open" in report)
        assertFalse(report, "abc" in report)
        CrashReporter.clear(context)
        assertNull(CrashReporter.pendingReport(context))
    }

    @Test
    fun debugLogWritesOnlyWhileTheSettingIsOn() {
        val setting = MutableStateFlow(false)
        val scope = CoroutineScope(Dispatchers.Unconfined)
        DebugLog.follow(setting, scope)
        DebugLog.log("rest", "hidden")
        setting.value = true
        assertTrue(DebugLog.isEnabled())
        DebugLog.log("rest", "GET /x?token=t1")
        setting.value = false
        scope.cancel()
        assertEquals(listOf("GET /x?token=<redacted>"), ShadowLog.getLogsForTag("hermes-rest").map { it.msg })
    }

    @Test
    fun languageProviderFollowsTheStoredPreference() = runBlocking {
        val scope = CoroutineScope(Dispatchers.Default)
        try {
            takeAFreshSettingsStore()
            context.settingsDataStore.edit { it[stringPreferencesKey("app_language")] = "ZH" }
            val provider = AppLanguageProvider(SettingsStore(context), scope)
            withTimeout(5_000) { provider.language.first { it == AppLanguage.ZH } }
            context.settingsDataStore.edit { it[stringPreferencesKey("app_language")] = "EN" }
            withTimeout(5_000) { provider.language.first { it == AppLanguage.EN } }
            assertEquals(AppLanguage.EN, provider.current)
        } finally {
            scope.cancel()
        }
    }

    /**
     * The settings store is one per process, so it outlives each test's application. Its readers start one at a time, and
     * an earlier test's reader on the main looper, handed its turn as that test ended and the looper was cleared, holds
     * the turn for good: readers started later get the stored value but no change. This test opens a store of its own.
     */
    private fun takeAFreshSettingsStore() {
        val delegate = Class.forName("com.elderex.client.data.repository.SettingsStoreKt")
            .getDeclaredField("settingsDataStore\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }
}
