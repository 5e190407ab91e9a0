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
import androidx.test.core.app.ActivityScenario
import com.elderex.client.MainActivity
import com.elderex.client.ProgramHarness
import com.elderex.client.seedChat
import com.elderex.client.settle
import com.elderex.client.signInTheApp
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

    /** Gives the gateway a session with one answered turn, signs the app in and starts it; answers the session's id. */
    private fun seedAndLaunch(prompt: String): Pair<String, ActivityScenario<MainActivity>> {
        val id = program.seedChat(prompt)
        return id to program.launch()
    }

    @Test
    fun aChatOpensFromTheSessionsListAndAnswersAPromptSentAsSoonAsTypedLeavingNoDraft() {
        seedAndLaunch("plan the trip")
        program.settle { shown("plan the trip") }
        compose.onNodeWithText("plan the trip").performClick()
        program.settle { shown("You wrote 3 words") }
        compose.onNodeWithTag(COMPOSER_TAG).performTextInput("second prompt")
        compose.onNodeWithContentDescription("Send").performClick()
        program.settle { shown("You wrote 2 words: \"second prompt\"") }
        compose.onNodeWithContentDescription("Back").performClick()
        // Past the draft's save delay: a save left pending by the send would have landed by now.
        var rounds = 0
        program.settle { shown("plan the trip") && ++rounds > 10 }
        assertFalse(shown("Draft"))
        compose.onNodeWithText("plan the trip").performClick()
        rounds = 0
        program.settle { shown("You wrote 2 words") && ++rounds > 10 }
        compose.onNodeWithTag(COMPOSER_TAG).assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
    }
}
