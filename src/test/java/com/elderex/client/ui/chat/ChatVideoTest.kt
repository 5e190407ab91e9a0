package com.elderex.client.ui.chat

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elderex.client.ProgramHarness
import com.elderex.client.openFromList
import com.elderex.client.seedChat
import com.elderex.client.settle
import com.elderex.client.signInTheApp
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A video the agent delivers in a reply, played from the chat through the ranged downloads of the gateway. */
@RunWith(RobolectricTestRunner::class)
class ChatVideoTest {
    @get:Rule val program = ProgramHarness()
    private val compose get() = program.compose

    private fun shown(text: String, substring: Boolean = true) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aVideoOfAReplyPlaysFromTheRangeCache() {
        // Two seconds of sound in a WAV container: Robolectric decodes no picture, but the player's
        // extractor reads any container, so it gets its duration from the streamed bytes.
        val path = "/workspace/default/out/clip.mp4"
        program.standIns.gateway.rewriteFile(path, wav(seconds = 2))
        program.seedChat("send $path")
        program.openFromList("send $path")
        program.settle { shown("clip.mp4", substring = false) }
        compose.onNodeWithText("clip.mp4").performClick()

        program.settle { shown("/ 0:02") }
        val blocks = File(program.context.cacheDir, "video-ranges").listFiles { file -> file.name.endsWith(".block") }
        assertTrue(blocks.orEmpty().isNotEmpty())
    }

    private fun wav(seconds: Int): ByteArray {
        val data = 8_000 * 2 * seconds
        return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(8_000); putInt(16_000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data)
        }.array()
    }
}
