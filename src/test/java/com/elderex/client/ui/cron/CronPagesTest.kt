package com.elderex.client.ui.cron

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.elderex.client.MainActivity
import com.elderex.client.ProgramHarness
import com.elderex.client.startSignedIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The cron pages from MainActivity against the gateway stand-in, reached through the account. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class CronPagesTest {
    @get:Rule
    val harness = ProgramHarness()
    /**
     * Read through the harness on each use, so it always refers to the rule's current compose
     * rule.
     */
    private val compose get() = harness.compose

    /**
     * Polls up to 20 seconds for any node carrying the text; substring lets a label match inside
     * longer text.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aJobBuiltWithTheScheduleBuilderIsPausedRunAndDeleted() {
        harness.startSignedIn()
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Cron jobs").performClick()
        waitFor("No cron jobs yet")
        compose.onNodeWithContentDescription("New cron job").performClick()
        compose.onNodeWithText("Prompt").performTextInput("Summarize the news")
        compose.onNodeWithText("Weekly").performClick()
        // Mon is already picked when Weekly is chosen, so tapping Fri yields "Every Mon, Fri", at
        // the builder's 09:00 default.
        compose.onNodeWithText("Fri").performClick()
        compose.onNodeWithText("Every Mon, Fri at 09:00", substring = true).assertExists()
        // Scrolled into view first, since the button can sit below the visible form at this screen
        // size.
        compose.onNodeWithText("Create").performScrollTo().performClick()

        // The list reads the stored expression back into the builder's words.
        waitFor("Every Mon, Fri at 09:00")
        compose.onNodeWithText("Pause").performClick()
        // Pausing swaps the action's label to Resume.
        waitFor("Resume")
        compose.onNodeWithText("Run now").performClick()
        compose.onNodeWithText("Summarize the news").performClick()
        // After Run now and a tap on the job's prompt, the run result shows.
        waitFor("Ran: Summarize the news")
        // Running a paused job must leave it paused.
        compose.onNodeWithText("Resume").assertExists()
        compose.onNodeWithText("Delete").performClick()
        waitFor("No cron jobs yet")
    }

    @Test
    fun aJobTheGatewayRefusesShowsTheErrorStateWithRetry() {
        // The health strip's route form, handed over the way MainActivity takes a route (its EXTRA_ROUTE).
        harness.startSignedIn(Intent(harness.context, MainActivity::class.java).putExtra("extra_route", "cron/gone"))
        // substring match, since the error line carries more text after this phrase.
        waitFor("The service request failed", substring = true)
        compose.onNodeWithText("Retry").assertExists()
    }
}
