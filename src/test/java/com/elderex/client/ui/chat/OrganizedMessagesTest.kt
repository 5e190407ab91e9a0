/*
 * Tests how chat messages are shaped for display. A finished assistant turn gets its line endings
 * and trailing blank lines normalized and its attachments deduplicated, and a file that shares an
 * image's remote path is dropped. organizedForDisplay returns a streaming turn as is, while
 * stabilizedForStreaming swaps empty text for a placeholder and closes an unterminated code fence.
 * The second class checks where ChatUiState places user bubbles on a retry and on a restore.
 */
package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.DeliveryState
import com.elderex.client.domain.Role
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class OrganizedMessagesTest {
    private val image = ChatImage("i1", "image/png", remotePath = "/out/chart.png")

    @Test
    fun aFinishedTurnShowsEachAttachmentOnceAndEndsOnText() {
        // The same image appears twice, f1 has the image's remote path, and f2 is duplicated; the
        // text ends with CRLF line breaks and a blank line.
        val raw = ChatMessage(
            "a1", Role.ASSISTANT, "Done.\r\nSee chart.\r\n\r\n",
            images = listOf(image, image),
            files = listOf(
                ChatFile("f1", "chart.png", remotePath = "/out/chart.png"),
                ChatFile("f2", "data.csv", remotePath = "/out/data.csv"),
                ChatFile("f2", "data.csv", remotePath = "/out/data.csv"),
            ),
        )
        val shown = listOf(raw).organizedForDisplay().single()
        // CRLF becomes LF and the trailing empty lines are trimmed, so the text ends on "See
        // chart.".
        assertEquals("Done.\nSee chart.", shown.text)
        assertEquals(listOf(image), shown.images)
        // f1 is gone because the image already shows /out/chart.png, and the second f2 collapses
        // into the first.
        assertEquals(listOf("f2"), shown.files.map { it.id })
        // The single-message function must agree with the list extension.
        assertEquals(shown, organizedForDisplay(raw))
    }

    @Test
    fun aStreamingTurnIsLeftToTheRevealLoop() {
        val streaming = ChatMessage("a2", Role.ASSISTANT, "partial\r\n", images = listOf(image, image), isStreaming = true)
        // assertSame, not assertEquals: a streaming turn comes back as the very same instance,
        // with its CRLF and duplicate images untouched.
        assertSame(streaming, streaming.organizedForDisplay())
    }

    @Test
    fun aStreamingSnapshotShowsThePlaceholderAndClosesAnOpenFence() {
        val empty = ChatMessage("a3", Role.ASSISTANT, "", isStreaming = true)
        assertEquals("Thinking…", empty.stabilizedForStreaming("Thinking…").text)
        val cut = empty.copy(text = "Run:\n```kotlin\nval x = 1\n")
        // Only one ``` opens before the cut, so a closing fence is appended after the trailing
        // newline.
        assertEquals("Run:\n```kotlin\nval x = 1\n```", cut.stabilizedForStreaming("…").text)
        val closed = empty.copy(text = "```\ncode\n```\nafter")
        // The two fences balance, so no copy is made.
        assertSame(closed, closed.stabilizedForStreaming("…"))
    }
}

class ChatUiStateTurnsTest {
    @Test
    fun aRetriedTurnReplacesItsBubbleAndARestoredOneKeepsItsPlace() {
        val first = ChatUiState().withUserMessage("hi", messageId = "u1").withUserMessage("next", messageId = "u2")
        val retried = first.withUserMessage("hi again", messageId = "u1")
        // Reusing id u1 removes the earlier bubble and appends the new text after u2, so a retried
        // turn moves to the end.
        assertEquals(listOf("u2" to "next", "u1" to "hi again"), retried.messages.map { it.id to it.text })

        val restored = retried.withRestoredUserMessage("next", "u2", DeliveryState.UNCONFIRMED)
        // An id that is already present keeps its position; only the delivery state changes.
        assertEquals(listOf("u2", "u1"), restored.messages.map { it.id })
        assertEquals(DeliveryState.UNCONFIRMED, restored.messages.first().delivery)
        // When no bubble has the id, the restored message is appended.
        val appended = ChatUiState().withRestoredUserMessage("lost", "u9", DeliveryState.FAILED)
        assertEquals(DeliveryState.FAILED, appended.messages.single().delivery)
    }
}
