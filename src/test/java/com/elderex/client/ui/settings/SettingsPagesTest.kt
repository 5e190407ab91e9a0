package com.elderex.client.ui.settings

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.elderex.client.HermesApp
import com.elderex.client.MainActivity
import com.elderex.client.ProgramHarness
import com.elderex.client.data.repository.EnvRepository
import com.elderex.client.di.AppModule
import com.elderex.client.domain.ArtifactDownloadDescriptor
import com.elderex.client.ui.localization.LanguagePreference
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The settings and management pages, opened from MainActivity. The app's graph reads the account
 * session once, when the application starts, before a test can sign in: the pages that talk to the
 * gateway are drawn in MainActivity's window over the stand-ins' signed-in clients instead.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest {
    @get:Rule val program = ProgramHarness()
    private val compose get() = program.compose

    @After
    fun tearDown() {
        // The DataStore outlives the test's application: the next test starts in the device's language again.
        runBlocking { AppModule.provideSettingsStore(program.context).setLanguagePreference(LanguagePreference.SYSTEM) }
    }

    /** Waits until the switch row [label] shows [on]: the row follows the stored preference, not a local copy. */
    private fun waitForSwitch(label: String, on: Boolean) = compose.waitUntil(10_000) {
        runCatching { compose.onNodeWithText(label).run { if (on) assertIsOn() else assertIsOff() } }.isSuccess
    }

    /** The settings page, then its row [row] (scrolled to: the test screen is small). */
    private fun openFromSettings(row: String) {
        open("settings")
        waitFor("About")
        compose.onNodeWithText(row).performScrollTo().performClick()
    }

    /** MainActivity opened on [route], the way a notification or the update service hands one over. */
    private fun open(route: String) {
        program.launch(Intent(program.context, MainActivity::class.java).putExtra("extra_route", route))
    }

    /** [page] in MainActivity's window, in place of the navigation host. */
    private fun show(page: @Composable () -> Unit) {
        program.launch().onActivity { it.setContent { page() } }
    }

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun envPage() = show {
        val rest = program.standIns.rest
        EnvScreen(onBack = {}, vm = EnvViewModel(EnvRepository(rest), program.standIns.profiles))
    }

    @Test
    fun theManagementRowAndTheSettingsRowsOpenTheirPages() {
        // Management is a drawer page: opened here by its route, as the drawer's row does.
        val scenario = program.launch()
        scenario.onActivity { it.pendingRoute.value = "management" }
        waitFor("Session management")
        compose.onNodeWithText("Session management").performClick()
        compose.onNodeWithContentDescription("Refresh").assertExists()
        scenario.onActivity { it.pendingRoute.value = "settings" }
        waitFor("About")
        compose.onNodeWithText("About").performScrollTo().performClick()
        waitFor("Hermes Agent (Gateway)")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Environment variables").performScrollTo().performClick()
        waitFor("Save")
    }

    @Test
    fun choosingALanguageRedrawsTheScreenInIt() {
        open("settings")
        waitFor("Language")
        compose.onNodeWithText("Language").performClick()
        compose.onNodeWithText("简体中文").performClick()
        waitFor("语言")
        compose.onNodeWithText("跟随系统").assertExists()
    }

    @Test
    fun theVideoCachePageShowsItsUsageAndClearsIt() {
        val app = program.context as HermesApp
        val video = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(2 * 262144) { it.toByte() }) }
        val descriptor = ArtifactDownloadDescriptor("a1", video.length(), "\"e1\"", "video/mp4", video.length())
        app.videoCache.get().publish("owner", "/clips/clip.mp4", descriptor, video, 0)
        open("settings")
        waitFor("Video cache")
        compose.onNodeWithText("Video cache").performClick()
        waitFor("524KB / 3GB")
        // The page refreshes on start: the button waits until that is done.
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("Clear preview cache").assertIsEnabled() }.isSuccess }
        compose.onNodeWithText("Clear preview cache").performScrollTo().performClick()
        compose.onNodeWithText("Clear").performClick()
        waitFor("0KB / 3GB")
    }

    @Test
    fun theNotificationSwitchTurnsNotificationsOn() {
        openFromSettings("Notifications")
        compose.onNodeWithText("Receive notifications").performClick()
        waitForSwitch("Receive notifications", true)
        compose.onNodeWithText("Approvals").assertIsEnabled()
        // Off again: the stored preference outlives the test's application.
        compose.onNodeWithText("Receive notifications").performClick()
        waitForSwitch("Receive notifications", false)
    }

    @Test
    fun aSavedPromptIsListedAndDeleted() {
        openFromSettings("Prompt library")
        compose.onNodeWithText("Title").performTextInput("Standup")
        compose.onNodeWithText("Prompt").performTextInput("Summarise yesterday")
        compose.onNodeWithText("Save").performClick()
        waitFor("Summarise yesterday")
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Standup")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun theDiagnosticsSwitchTurnsDebugLoggingOn() {
        openFromSettings("Diagnostics")
        compose.onNodeWithText("Debug logging").performClick()
        waitForSwitch("Debug logging", true)
        compose.onNodeWithText("Debug logging").performClick()
        waitForSwitch("Debug logging", false)
    }

    @Test
    fun anEnvironmentVariableIsSetAndReadBack() {
        envPage()
        compose.onNodeWithText("Name").performTextInput("API_HOST")
        compose.onNodeWithText("Value").performTextInput("example.internal:9000")
        compose.onNodeWithText("Save").performClick()
        waitFor("ex••••00")
        compose.onNodeWithText("Reveal").performClick()
        waitFor("example.internal:9000")
    }

    @Test
    fun aRefusedSetShowsTheErrorState() {
        envPage()
        // The gateway takes shell names only: this one is refused.
        compose.onNodeWithText("Name").performTextInput("NOT A NAME")
        compose.onNodeWithText("Value").performTextInput("x")
        compose.onNodeWithText("Save").performClick()
        waitFor("The service request failed")
        compose.onNodeWithText("Retry").assertExists()
    }
}
