/*
 * Checks finding and reaching a turn in a long chat, both through the UI and through the helpers
 * behind it. The UI tests seed a chat of thirteen prompts and open it. They then search or use the
 * prompt list, and wait until the target text is displayed inside the chat list. The last two
 * tests call surrogateSafeCut, latestAssistantTurnSource and prepareChatSearch directly on fixed
 * inputs.
 */
package com.elderex.client.ui.chat

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import com.elderex.client.MainActivity
import com.elderex.client.ProgramHarness
import com.elderex.client.openFromList
import com.elderex.client.seedChat
import com.elderex.client.ui.nav.chatRoute
import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.Role
import com.elderex.client.settle
import com.elderex.client.signInTheApp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Finding and reaching a turn in a long chat: the search in the chat and the prompt list. */
@RunWith(RobolectricTestRunner::class)
class ChatNavigationTest {
    @get:Rule val program = ProgramHarness()
    private val compose get() = program.compose

    /**
     * Only nodes under the chat list count, so the same text in the search field or the prompt
     * sheet is not matched.
     */
    private fun inList(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(hasTestTag(CHAT_LIST_TAG)))
    /**
     * assertIsDisplayed throws when the node is absent, ambiguous or off screen; runCatching turns
     * that into false so settle can poll it.
     */
    private fun listShows(text: String) = runCatching { inList(text).assertIsDisplayed() }.isSuccess

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Gives the gateway a chat whose first prompt is [first], followed by a dozen more turns; answers its id. */
    private fun seedLongChat(first: String): String = program.seedChat(first, *Array(12) { "filler turn ${it + 1}" })

    /** Opens, from the sessions list, a long chat whose first prompt is [first]. */
    private fun openLongChat(first: String) {
        // Twelve fillers, numbered 1 to 12, follow the first prompt, so it sits far above the end
        // and must be scrolled to.
        seedLongChat(first)
        program.openFromList(first)
        // The last filler being displayed means the chat opened at its end.
        program.settle { listShows("filler turn 12") }
    }

    @Test
    fun aSearchedWordIsBroughtIntoView() {
        openLongChat("zebra crossing")
        compose.onNodeWithContentDescription("Search in chat").performClick()
        compose.onNodeWithTag(CHAT_SEARCH_TAG).performTextInput("ZEBRA")
        // The upper-case query still matches, so the search ignores case; it settles on 2/2, the
        // reply that quotes the prompt.
        program.settle { listShows("You wrote 2 words: \"zebra crossing\"") && shown("2/2") }
        compose.onNodeWithContentDescription("Previous match").performClick()
        program.settle { listShows("zebra crossing") && shown("1/2") }
        val marked = inList("zebra crossing").fetchSemanticsNode().config[SemanticsProperties.Text].single()
        // Only the focused match carries SEARCH_FOCUS_TAG; in zebra crossing that is 0 until 5,
        // the word zebra.
        assertEquals(listOf(0 until 5), marked.getStringAnnotations(SEARCH_FOCUS_TAG, 0, marked.length).map { it.start until it.end })
    }

    @Test
    fun aSessionsSearchHitOpensTheChatOnItsWord() {
        val id = seedLongChat("zebra crossing")
        // searchHit builds a launch carrying the query, and opening it lands on the same 2/2 match
        // as the in-chat search.
        val route = chatRoute(ChatLaunch.searchHit(id, "default", null, "zebra"))
        program.launch(Intent(program.context, MainActivity::class.java).putExtra("extra_route", route))
        program.settle { listShows("You wrote 2 words: \"zebra crossing\"") && shown("2/2") }
    }

    @Test
    fun thePromptListJumpsToATurn() {
        openLongChat("first question asked")
        compose.onNodeWithContentDescription("Prompts").performClick()
        // Requiring a click action picks the prompt list's entry out of the nodes that carry the
        // same text.
        program.settle { compose.onAllNodes(hasText("first question asked") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("first question asked") and hasClickAction()).performClick()
        program.settle { listShows("first question asked") }
    }

    @Test
    fun aRevealNeitherSplitsACharacterNorReplaysAnAnsweredPrompt() {
        // The string is a, a surrogate pair, b; a cut at 2 would fall between the pair's two
        // halves, so the cut moves back to 1.
        assertEquals(1, surrogateSafeCut("a\uD83D\uDE00b", 2))
        val answered = listOf(ChatMessage("r", Role.ASSISTANT, "old reply"), ChatMessage("p", Role.USER, "new prompt"))
        // The newest turn is a user prompt after the reply, so there is no latest assistant turn
        // to reveal and the result is null.
        assertEquals(null, latestAssistantTurnSource(answered))
    }

    @Test
    fun aMatchInsideALinkDestinationIsNoHitAndABlankQuerySearchesTheLinkWord() {
        val turns = listOf(ChatMessage("a", Role.ASSISTANT, "see [the docs](https://docs.example/zebra) about Zebra"))
        // One hit in message a, from the visible Zebra; the zebra inside the link destination is
        // not counted.
        assertEquals(listOf(SearchHit("a", 0)), prepareChatSearch(turns, "zebra", "").hits)
        // With a blank query and zebra as the third argument, the only range is 49 until 54, the
        // visible Zebra at the end of the raw markdown; the zebra in the URL, at 36 until 41, gets
        // none.
        assertEquals(listOf(49 until 54), prepareChatSearch(turns, " ", "zebra").markdownRanges["a"])
    }
}
