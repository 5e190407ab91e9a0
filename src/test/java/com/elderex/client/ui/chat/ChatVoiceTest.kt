/*
 * Tests hold-to-talk in the composer through the whole app. A SpeechStandIn server, started when
 * the test instance is built and stopped after each test, answers recognition requests. The
 * gateway is pointed at that server through /api/env, and Robolectric's AudioRecord shadow feeds
 * the microphone. talk presses the mic, waits for one second of recording, optionally slides to
 * the Edit or Cancel target, and lifts; each test then waits for what the chat shows.
 */
package com.elderex.client.ui.chat

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.assertTextContains
import com.elderex.client.ProgramHarness
import com.elderex.client.openFromList
import com.elderex.client.seedChat
import com.elderex.client.settle
import com.elderex.client.signInTheApp
import com.elderex.client.stubs.SpeechStandIn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/** Voice input in the composer, from MainActivity against the gateway and speech stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ChatVoiceTest {
    @get:Rule val program = ProgramHarness()
    private val compose get() = program.compose
    /**
     * Started on construction; stop ends it after each test, and one test stops it early so
     * recognition is out of reach.
     */
    private val speech = SpeechStandIn(log = {}).apply { start() }

    @After
    fun stop() {
        speech.stop()
        // The audio source is shared shadow state, so it is cleared for the next test.
        ShadowAudioRecord.clearSource()
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** A microphone that hears silence in real time; the gateway names the speech stand-in; the chat opens from the list. */
    private fun openChat() {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // Sleeps sizeInBytes / 32 ms, so 32,000 bytes take one second, and reports a full
                // buffer, so recording time advances at real speed.
                Thread.sleep(sizeInBytes / 32L)
                return sizeInBytes
            }
        })
        shadowOf(program.context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Setting VOICE_ASR_URL through the gateway's /api/env points recognition at the speech
        // server's /asr.
        val setting = """{"key":"VOICE_ASR_URL","value":"${speech.url}/asr"}""".toRequestBody("application/json".toMediaType())
        // Executed synchronously and closed at once, since only the change at the gateway matters.
        OkHttpClient().newCall(Request.Builder().url(program.standIns.gateway.url + "/api/env").put(setting).build()).execute().close()
        program.seedChat("take notes")
        program.openFromList("take notes")
        program.settle { shown("You wrote 2 words") }
    }

    /** Holds the microphone for a second, moves the finger by [slide] (to a target), and lifts it. */
    private fun talk(slide: (() -> androidx.compose.ui.geometry.Offset)? = null) {
        val mic = compose.onNodeWithContentDescription("Hold to talk")
        mic.performTouchInput { down(center) }
        // Waits until one second has been recorded before any move or release.
        program.settle { shown("Release to send · 1s") }
        // moveTo takes coordinates local to the mic node, so the target's root position is shifted
        // by the mic's top-left corner.
        slide?.let { target -> mic.performTouchInput { moveTo(target() - mic.fetchSemanticsNode().boundsInRoot.topLeft) } }
        mic.performTouchInput { up() }
    }

    @Test
    fun heldMicSendsTheWordsSlidingToEditDraftsThemAndToCancelDropsThem() {
        openChat()
        talk()
        // A plain release sends the recognised text, which is answered as a four-word prompt.
        program.settle { shown("You wrote 4 words") }

        talk { compose.onNodeWithText("Edit").fetchSemanticsNode().boundsInRoot.center }
        program.settle { !shown("Recognising") }
        // Releasing on Edit puts the text in the composer instead, and there is still at most one
        // four-word reply, so nothing new was sent.
        compose.onNodeWithTag(COMPOSER_TAG).assertTextContains("seconds of speech", substring = true)
        assertFalse(compose.onAllNodesWithText("You wrote 4 words", substring = true).fetchSemanticsNodes().size > 1)

        talk { compose.onNodeWithText("Cancel").fetchSemanticsNode().boundsInRoot.center }
        program.settle { !shown("Release to") }
        // Releasing on Cancel leaves neither a retry card nor a transcribe action.
        assertFalse(shown("Retry send") || shown("Transcribe"))
    }

    @Test
    fun aFailedRecognitionKeepsTheRecordingAndTheCardRetriesIt() {
        openChat()
        // failNext set to 1 makes the next recognition request fail.
        speech.failNext.set(1)
        talk()
        program.settle { shown("Retry send") }
        compose.onNodeWithText("Retry send").performClick()
        // The retry sends the kept recording again, and the card goes away once the reply appears.
        program.settle { shown("You wrote 4 words") && !shown("Retry send") }
    }

    @Test
    fun withTheSpeechServiceOutOfReachTheMicRecordsOnAndKeepsTheRecording() {
        openChat()
        // With the server stopped before talking, the recognition request cannot connect, and the
        // recording is kept for a retry.
        speech.stop()
        talk()
        program.settle { shown("Couldn't reach speech recognition") && shown("Retry send") }
    }
}
