package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.Role
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class OrganizedMessagesTest {
    private val image = ChatImage("i1", "image/png", remotePath = "/out/chart.png")

    @Test
    fun aFinishedTurnShowsEachAttachmentOnceAndEndsOnText() {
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
        assertEquals("Done.\nSee chart.", shown.text)
        assertEquals(listOf(image), shown.images)
        assertEquals(listOf("f2"), shown.files.map { it.id })
        assertEquals(shown, organizedForDisplay(raw))
    }

    @Test
    fun aStreamingTurnIsLeftToTheRevealLoop() {
        val streaming = ChatMessage("a2", Role.ASSISTANT, "partial\r\n", images = listOf(image, image), isStreaming = true)
        assertSame(streaming, streaming.organizedForDisplay())
    }

    @Test
    fun aStreamingSnapshotShowsThePlaceholderAndClosesAnOpenFence() {
        val empty = ChatMessage("a3", Role.ASSISTANT, "", isStreaming = true)
        assertEquals("Thinking…", empty.stabilizedForStreaming("Thinking…").text)
        val cut = empty.copy(text = "Run:\n```kotlin\nval x = 1\n")
        assertEquals("Run:\n```kotlin\nval x = 1\n```", cut.stabilizedForStreaming("…").text)
        val closed = empty.copy(text = "```\ncode\n```\nafter")
        assertSame(closed, closed.stabilizedForStreaming("…"))
    }
}
