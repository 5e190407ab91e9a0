/*
 * Drives the chat screen through ProgramHarness, which has two profiles, default and writer. Each
 * test seeds a session at the gateway and opens it from the sessions list or from a launch intent.
 * It then works the UI through content descriptions, test tags and visible text. Finally it checks
 * what is shown, the latest toast, a started intent, or what program.standIns report back.
 * program.settle polls a condition, so nearly every step waits on a visible text or a gateway read
 * rather than on timing.
 */
package com.elderex.client.ui.chat

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.elderex.client.ProgramHarness
import com.elderex.client.notifications.notificationChatRoute
import com.elderex.client.openFromList
import com.elderex.client.seedChat
import com.elderex.client.settle
import com.elderex.client.signInTheApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/** The chat's top-bar jobs (export, model, refresh, attached chats, new chats), its unsent turns, and a notification's way into a chat, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ChatMenusTest {
    /**
     * The second profile, writer, gives the profile pickers in the send-to-a-new-chat and new-chat
     * tests something to choose besides the default.
     */
    @get:Rule val program = ProgramHarness(profiles = listOf("default", "writer"))
    private val compose get() = program.compose

    /**
     * Matches by substring, so shown("You wrote") finds a reply whose full text also holds a word
     * count and the quoted prompt; it is true as soon as any node matches.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** A session with one answered turn at the gateway; the app signed in to it. */
    private fun seed(prompt: String): String = program.seedChat(prompt)

    /**
     * Returns the seeded session's id; waiting on "You wrote" ensures the seeded answer has
     * rendered before a test touches the top bar or the composer.
     */
    private fun openChat(prompt: String): String = seed(prompt).also {
        program.openFromList(prompt)
        program.settle { shown("You wrote") }
    }

    @Test
    fun theTranscriptIsExportedAsAMarkdownFileAndShared() {
        openChat("plan the trip")
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Export transcript").performClick()
        compose.waitForIdle()

        // Export goes through a chooser: the next started activity is the chooser, and the actual
        // send intent travels in its EXTRA_INTENT.
        val chooser = shadowOf(program.context as android.app.Application).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/markdown", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The shared stream is read back through the content resolver, so the check covers the
        // file the URI really points at, not only the intent's MIME type.
        val text = program.context.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }
        // The transcript is passed as the failure message so a miss prints it whole; both the
        // prompt and the opening of the seeded reply must be in it.
        assertTrue(text, "plan the trip" in text && "You wrote 3 words" in text)
    }

    @Test
    fun aTurnThatWasNotSentIsEditedInPlaceAndSent() {
        openChat("name this chat")
        // A bare /title is sent and the test then waits for Not sent, so this is the turn the Edit
        // action below acts on.
        compose.onNodeWithTag(COMPOSER_TAG).performTextInput("/title")
        compose.onNodeWithContentDescription("Send").performClick()
        program.settle { shown("Not sent") }
        compose.onNodeWithText("Edit").performClick()
        program.settle { shown("Editing an unsent message") }
        // Edit puts the unsent text back in the composer, as asserted, and replacement (not
        // appending) yields the full command. The final settle needs the result text and no Not
        // sent marker, so the edited turn took the unsent one's place.
        compose.onNodeWithTag(COMPOSER_TAG).assert(hasText("/title")).performTextReplacement("/title Groceries")
        compose.onNodeWithContentDescription("Send").performClick()
        program.settle { shown("Title set to Groceries") && !shown("Not sent") }
    }

    @Test
    fun aManualRefreshReportsItsOutcome() {
        openChat("count the sheep")
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Refresh").performClick()
        // The outcome is read from the latest toast recorded by Robolectric, not from the screen.
        program.settle { ShadowToast.getTextOfLatestToast() == "Conversation refreshed" }
    }

    /** The file the turn containing [text] of session [id] refers to, as the gateway stores it. */
    private fun attachedFile(id: String, profile: String, text: String): String {
        // The lambda re-reads history on every call, so settle polls until the turn containing
        // text reaches the gateway; here the device argument is null, while the notification test
        // passes one.
        val sent = { runBlocking { program.standIns.sessionRepository.history(id, profile, null) }.firstOrNull { text in it.text } }
        program.settle { sent() != null }
        // The turn names its attachment as @ followed by an /uploads/ path; group 1 drops the @,
        // and .+ runs to the end of that line of the text.
        val path = Regex("@(/uploads/.+)").find(sent()!!.text)!!.groupValues[1]
        // The path is URL-encoded into the query; getRaw returns the stored file's body as a
        // string, which the callers search for the source chat's prompt.
        return runBlocking { program.standIns.rest.getRaw("/api/files?path=" + Uri.encode(path)) }
    }

    @Test
    fun theChatIsSentIntoANewChatOfAnotherProfile() {
        openChat("plan the trip")
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Send to a new chat").performClick()
        // The profile picker is up once writer is shown.
        program.settle { shown("writer") }
        compose.onNodeWithText("writer").performClick()
        // The old prompt vanishing marks that the new chat in writer has replaced the source chat
        // on screen.
        program.settle { !shown("plan the trip") }
        compose.onNodeWithTag(COMPOSER_TAG).performTextInput("continue")
        compose.onNodeWithContentDescription("Send").performClick()

        // settle reruns this lambda until a session under writer is listed, since the new session
        // exists only at the gateway once the first send creates it.
        val created = { runBlocking { program.standIns.sessionRepository.listAllProfiles() }.firstOrNull { it.profile == "writer" } }
        program.settle { created() != null }
        // The source chat travels as a file attached to the new chat's first turn, so its prompt
        // is looked for in that file rather than in the turn's text.
        assertTrue("plan the trip" in attachedFile(created()!!.id, "writer", "continue"))
    }

    @Test
    fun anotherChatGoesAlongAsATranscript() {
        // Seeded first so the attach picker has another chat to offer; openChat returns the id of
        // the chat that receives the attachment.
        seed("remember the milk")
        val id = openChat("shopping list")
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Attach chats").performClick()
        program.settle { shown("remember the milk") }
        compose.onNodeWithText("remember the milk").performClick()
        // The confirm label carries the number picked, 1 here; its disappearance marks the picker
        // closed.
        compose.onNodeWithText("Attach 1").performClick()
        program.settle { !shown("Attach 1") }
        compose.onNodeWithTag(COMPOSER_TAG).performTextInput("merge these")
        compose.onNodeWithContentDescription("Send").performClick()

        // The attachment belongs to the receiving chat's own session under the default profile,
        // found by the prompt sent with it.
        assertTrue("remember the milk" in attachedFile(id, "default", "merge these"))
    }

    @Test
    fun theModelChooserSwitchesTheSessionsModel() {
        // A validated network: the catalog is not fetched while the device counts as offline.
        val manager = program.context.getSystemService(ConnectivityManager::class.java)!!
        // The capabilities are bound to the active network, so it counts as having internet and as
        // validated.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
        val id = openChat("pick a model")
        // CHAT_MODEL_TAG opens the chooser; echo-large appearing means the catalog has loaded.
        compose.onNodeWithTag(CHAT_MODEL_TAG).performClick()
        program.settle { shown("echo-large") }
        compose.onNodeWithText("echo-large").performClick()
        // sessionMeta is polled until the gateway records the new model for this session.
        program.settle {
            runBlocking { program.standIns.sessionRepository.sessionMeta(id, "default", null) }?.model == "echo-large"
        }
        // After the switch the chip shows echo-large and the reasoning section is no longer on
        // screen.
        program.settle { shown("echo-large") && !shown("Reasoning effort") }
    }

    @Test
    fun theReasoningChooserSetsTheSessionsEffort() {
        val id = openChat("think hard")
        compose.onNodeWithTag(CHAT_MODEL_TAG).performClick()
        program.settle { shown("Reasoning effort") }
        compose.onNodeWithText("Low").performClick()
        // The effort is read from program.standIns.chat by session id, so the check is made at the
        // gateway, where Low arrives as low.
        program.settle { runBlocking { program.standIns.chat.reasoningGet(id) } == "low" }
    }

    @Test
    fun aNewChatFromTheSessionsListStartsInThePickedProfile() {
        // Starts from sign-in and launch rather than seedChat, so the only session that can exist
        // is the one created by the send below.
        program.signInTheApp()
        program.launch()
        program.settle { shown("Sessions") }
        compose.onNodeWithContentDescription("New chat").performClick()
        program.settle { shown("Switch role") }
        compose.onNodeWithText("Switch role").performClick()
        program.settle { shown("writer") }
        compose.onNodeWithText("writer").performClick()
        compose.onNodeWithTag(COMPOSER_TAG).performTextInput("draft an opening")
        compose.onNodeWithContentDescription("Send").performClick()

        program.settle { shown("You wrote 3 words: \"draft an opening\"") }
        val created = runBlocking { program.standIns.sessionRepository.listAllProfiles() }
        // Exactly one session exists and it is under writer, so the role switch decided the
        // profile of the session the first send created.
        assertEquals(listOf("writer"), created.map { it.profile })
    }

    @Test
    fun aNotificationsRouteOpensItsChat() {
        val id = seed("water the plants")
        // The device id comes from the routing context and may be null; the same value goes into
        // the route and into the history read below.
        val device = program.standIns.sessions.routingContext()?.deviceId
        // The app's launcher intent, carrying the route under extra_route, plays the part of a
        // tapped notification.
        val open = program.context.packageManager.getLaunchIntentForPackage(program.context.packageName)!!
            .putExtra("extra_route", notificationChatRoute(id, "default", device))
        program.launch(open)
        program.settle { shown("You wrote 3 words: \"water the plants\"") }
        compose.onNodeWithTag(COMPOSER_TAG).performTextInput("and the roses")
        compose.onNodeWithContentDescription("Send").performClick()
        // Four turns are the seeded prompt and answer plus the new prompt and its answer, so the
        // send reached the session the route named.
        program.settle { runBlocking { program.standIns.sessionRepository.history(id, "default", device) }.size == 4 }
    }
}
