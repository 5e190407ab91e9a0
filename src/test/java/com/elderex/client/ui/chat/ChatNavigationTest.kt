package com.elderex.client.ui.chat

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.elderex.client.ProgramHarness
import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.Role
import com.elderex.client.settle
import com.elderex.client.signInTheApp
import kotlinx.coroutines.runBlocking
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

    private fun inList(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(hasTestTag(CHAT_LIST_TAG)))
    private fun listShows(text: String) = runCatching { inList(text).assertIsDisplayed() }.isSuccess

    /** Opens, from the sessions list, a chat whose first prompt is [first], followed by a dozen more turns. */
    private fun openLongChat(first: String) {
        val chat = program.standIns.run { sessions; chat }
        runBlocking { chat.createSession("default").id.let { id -> (listOf(first) + (1..12).map { "filler turn $it" }).forEach { chat.submit(id, it) } } }
        program.signInTheApp()
        program.launch()
        program.settle { compose.onAllNodesWithText(first).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(first).performClick()
        program.settle { listShows("filler turn 12") }
    }

    @Test
    fun aSearchedWordIsBroughtIntoView() {
        openLongChat("zebra crossing")
        compose.onNodeWithContentDescription("Search in chat").performClick()
        compose.onNodeWithTag(CHAT_SEARCH_TAG).performTextInput("ZEBRA")
        program.settle { listShows("You wrote 2 words: \"zebra crossing\"") && compose.onAllNodesWithText("2/2").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Previous match").performClick()
        program.settle { listShows("zebra crossing") && compose.onAllNodesWithText("1/2").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun thePromptListJumpsToATurn() {
        openLongChat("first question asked")
        compose.onNodeWithContentDescription("Prompts").performClick()
        program.settle { compose.onAllNodes(hasText("first question asked") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("first question asked") and hasClickAction()).performClick()
        program.settle { listShows("first question asked") }
    }

    @Test
    fun aMatchInsideALinkDestinationIsNoHitAndABlankQuerySearchesTheLinkWord() {
        val turns = listOf(ChatMessage("a", Role.ASSISTANT, "see [the docs](https://docs.example/zebra) about Zebra"))
        assertEquals(listOf(SearchHit("a", 0)), prepareChatSearch(turns, "zebra", "").hits)
        assertEquals(listOf(49 until 54), prepareChatSearch(turns, " ", "zebra").markdownRanges["a"])
    }
}
