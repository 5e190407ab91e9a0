/*
 * Runs one round trip through the chat screen. A seeded chat is opened from the sessions list, and
 * a second prompt is sent and answered. The user then goes back and reopens the chat. The test
 * checks that the send left no draft behind, either as a Draft label in the list or as text in the
 * composer.
 */
package com.elderex.client.ui.chat

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import com.elderex.client.ProgramHarness
import com.elderex.client.openFromList
import com.elderex.client.seedChat
import com.elderex.client.settle
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat screen's jobs, driven from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    @get:Rule val program = ProgramHarness()
    private val compose get() = program.compose

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aChatOpensFromTheSessionsListAndAnswersAPromptSentAsSoonAsTypedLeavingNoDraft() {
        program.seedChat("plan the trip")
        program.openFromList("plan the trip")
        program.settle { shown("You wrote 3 words") }
        compose.onNodeWithTag(COMPOSER_TAG).performTextInput("second prompt")
        compose.onNodeWithContentDescription("Send").performClick()
        program.settle { shown("You wrote 2 words: \"second prompt\"") }
        compose.onNodeWithContentDescription("Back").performClick()
        // Past the draft's save delay: a save left pending by the send would have landed by now.
        var rounds = 0
        // && short-circuits, so the counter only advances once the title is shown, and settle runs
        // ten more passes after the list appears.
        program.settle { shown("plan the trip") && ++rounds > 10 }
        assertFalse(shown("Draft"))
        compose.onNodeWithText("plan the trip").performClick()
        // Reset so the reopened chat also gets ten passes after its reply renders, before the
        // composer is checked.
        rounds = 0
        program.settle { shown("You wrote 2 words") && ++rounds > 10 }
        // An empty EditableText means no saved draft was restored into the composer.
        compose.onNodeWithTag(COMPOSER_TAG).assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
    }
}
