package com.elderex.client.ui.sessions

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.elderex.client.MainActivity
import com.elderex.client.ProgramHarness
import com.elderex.client.signInTheApp
import com.elderex.client.data.repository.ProjectsRepository
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The sessions list and its pages, driven from MainActivity against the stand-ins holding sessions of two profiles. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SessionsScreenTest {
    @get:Rule val program = ProgramHarness(listOf("default", "work"))
    private val compose get() = program.compose
    /**
     * Set by seedAndLaunch; reading it before that throws.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val device get() = program.standIns.sessions.routingContext()?.deviceId

    /** Signs in, gives the gateway one prompted session in each profile, and starts the program; answers the ids. */
    private fun seedAndLaunch(): List<String> {
        val chat = program.standIns.run { sessions; chat }
        val ids = runBlocking {
            // The ids come back in the order default then work, which the archive test relies on
            // when it destructures them.
            listOf("default" to "Alpha notes", "work" to "Beta plan").map { (profile, title) ->
                chat.createSession(profile).id.also { chat.submit(it, title) }
            }
        }
        program.signInTheApp()
        scenario = program.launch()
        waitFor("Alpha notes")
        waitFor("Beta plan")
        return ids
    }

    private fun waitFor(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun waitGone(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** Opens the overflow menu of the row titled [title] and picks [item]. */
    private fun rowMenu(title: String, item: String) {
        // The More button inside the row whose subtree shows the title, so each row's own menu is
        // chosen even though every row has one.
        val more = hasContentDescription("More") and hasAnyAncestor(hasText(title))
        compose.waitUntil(15_000) { compose.onAllNodes(more).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(more).performClick()
        compose.onNodeWithText(item).performClick()
    }

    @Test
    fun startupListsBothProfilesGroupedAndOpeningOneShowsItsChat() {
        seedAndLaunch()
        compose.onNodeWithText("Today").assertExists()
        compose.onNodeWithText("Alpha notes").performClick()
        waitFor("You wrote 2 words: \"Alpha notes\"")
    }

    @Test @Config(qualifiers = "w900dp-h600dp")
    fun aWideWindowKeepsTheListBesideTheChatsItOpens() {
        seedAndLaunch()
        // At 900dp wide the list stays on screen beside a chat pane, which shows this prompt until
        // a session is opened.
        compose.onNodeWithText("Pick a session").assertExists()
        compose.onNodeWithText("Alpha notes").performClick()
        waitFor("You wrote 2 words: \"Alpha notes\"")
        // The list is still clickable after opening Alpha, so Beta opens without going back.
        compose.onNodeWithText("Beta plan").performClick()
        waitFor("You wrote 2 words: \"Beta plan\"")
    }

    @Test
    fun aFailedCronJobShowsOnTheHealthStripAndOpensItsPage() {
        // A cron job in the default profile whose last run failed and whose next run is an hour
        // ahead; it is put in before launch, so the first health check sees it.
        program.standIns.gateway.health.putCronJob("default", buildJsonObject {
            put("id", "nightly"); put("name", "Nightly digest"); put("enabled", true); put("last_status", "error")
            put("next_run_at", Instant.now().plusSeconds(3600).toString())
        })
        seedAndLaunch()
        waitFor("Cron job “Nightly digest” failed")
        compose.onNodeWithTag("health-strip").performClick()
        // The strip is gone once its page opens, and that page then lists the job by name.
        compose.waitUntil(15_000) { compose.onAllNodesWithTag("health-strip").fetchSemanticsNodes().isEmpty() }
        waitFor("Nightly digest")
    }

    @Test
    fun renamePinArchiveRestoreAndDelete() {
        seedAndLaunch()
        rowMenu("Alpha notes", "Rename")
        compose.onNode(hasSetTextAction()).performTextReplacement("Alpha renamed")
        compose.onNodeWithText("Save").performClick()
        waitFor("Alpha renamed")
        rowMenu("Alpha renamed", "Pin")
        waitFor("Pinned")
        rowMenu("Alpha renamed", "Archive")
        // The second Archive confirms the action.
        compose.onNodeWithText("Archive").performClick()
        waitGone("Alpha renamed")

        // Archived opens the archive list, from which Restore takes the session out again.
        compose.onNodeWithContentDescription("Archived").performClick()
        waitFor("Alpha renamed")
        compose.onNodeWithText("Restore").performClick()
        waitGone("Alpha renamed")
        compose.onNodeWithContentDescription("Back").performClick()
        // Back on the main list, Refresh reloads it so the restored session shows.
        compose.onNodeWithContentDescription("Refresh").performClick()
        waitFor("Alpha renamed")

        rowMenu("Alpha renamed", "Delete")
        // The second Delete confirms.
        compose.onNodeWithText("Delete").performClick()
        waitGone("Alpha renamed")
        assertEquals(listOf("Beta plan"), runBlocking { program.standIns.sessionRepository.listAllProfiles() }.map { it.title })
    }

    @Test
    fun createAProjectAndMoveASessionIntoIt() {
        seedAndLaunch()
        compose.onNodeWithContentDescription("Projects").performClick()
        compose.onNodeWithContentDescription("New project").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Apollo")
        // Waits until the new project's folder shows the default profile's workspace before
        // creating.
        waitFor("/workspace/default")
        compose.onNodeWithText("Create").performClick()
        // The default profile's session runs in the project's folder from the start.
        waitFor("Apollo (1)")
        // Back to the sessions list for the row menu.
        compose.onNodeWithContentDescription("Back").performClick()

        rowMenu("Beta plan", "Move to project")
        val apollo = hasText("Apollo") and hasText("/workspace/default")
        compose.waitUntil(15_000) { compose.onAllNodes(apollo).fetchSemanticsNodes().isNotEmpty() }
        // The sheet is still sliding in: a touch would miss it, its click action does not.
        compose.onNode(apollo).performSemanticsAction(SemanticsActions.OnClick)
        // Lets the move settle before the projects page is opened.
        compose.waitForIdle()
        compose.onNodeWithContentDescription("Projects").performClick()
        // Both seeded sessions now belong to Apollo.
        waitFor("Apollo (2)")
        compose.onNodeWithText("Beta plan").assertExists()
    }

    @Test
    fun searchFindsASessionByTitleAndOpensIt() {
        seedAndLaunch()
        compose.onNodeWithContentDescription("Search").performClick()
        // Only Beta plan's title contains plan, so Alpha notes must drop out.
        compose.onNode(hasSetTextAction()).performTextReplacement("plan")
        waitFor("Beta plan")
        compose.onNodeWithText("Alpha notes").assertDoesNotExist()
        compose.onNodeWithText("Beta plan").performClick()
        waitFor("You wrote 2 words: \"Beta plan\"")
    }

    @Test
    fun archivingASessionTheGatewayNoLongerHasShowsTheArchiveErrorDialog() {
        // The default profile's session id.
        val (alpha, _) = seedAndLaunch()
        runBlocking {
            // The project is created through the repository, not the UI, so the test goes straight
            // to the archive failure.
            ProjectsRepository(program.standIns.gatewayClient, program.standIns.json).create("Apollo", "/workspace/default")
        }
        compose.onNodeWithContentDescription("Projects").performClick()
        waitFor("Apollo (1)")
        // Another client deletes the session; the project page still lists it.
        runBlocking { program.standIns.sessionRepository.delete(alpha, "default", device!!) }
        rowMenu("Alpha notes", "Archive")
        // The archive call fails, so the archive error dialog shows with a Refresh state action.
        waitFor("Archive state")
        compose.onNodeWithText("Refresh state").assertExists()
    }
}
