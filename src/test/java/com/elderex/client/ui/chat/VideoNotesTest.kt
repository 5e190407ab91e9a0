package com.elderex.client.ui.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.elderex.client.data.video.VideoFeedbackStore
import com.elderex.client.data.video.videoFeedbackKey
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The notes of a video, in the player's own content and notes workspace: the playhead of a player
 * showing a frame is what a note marks. (Robolectric decodes no video frame, so the player dialog's
 * own controller never has one to mark at; its streaming is tested from the chat screen.)
 */
@RunWith(RobolectricTestRunner::class)
class VideoNotesTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun drain() = shadowOf(Looper.getMainLooper()).idle()

    private var exported: String? = null
    private val notes = VideoFeedbackContext("chat-1", "/work/clip.mp4", "Trip") { exported = it.readText(); null }

    /** The player stands at 0:04 with a frame; a note is marked there and saved, and the notes list opens. */
    private fun noteAtThePlayhead(): ComponentActivity {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            VideoFeedbackWorkspace("clip.mp4", notes, "generation-1", 60_000, { 4_000L }, {}, {}) { annotate, editing, start, locked, review, timeline ->
                VideoPlayerContent(
                    "clip.mp4", VideoPlayerState(position = 4_000, duration = 60_000, hasFrame = true), canPlay = !locked,
                    onAnnotate = annotate, onReviewNotes = review, annotating = editing, annotationStartMs = start, annotations = timeline,
                )
            }
        }
        compose.onNodeWithContentDescription("Annotate").performClick()
        enabled("video-notes-point").performClick()
        compose.onNodeWithTag("video-note-text").performTextInput("Cut the pause")
        compose.onNodeWithTag("video-notes-commit").performClick()
        enabled("video-notes-point")
        compose.onNodeWithText("Done").performClick()
        return activity
    }

    /** The panel's button once the notes are loaded and no commit runs. */
    private fun enabled(tag: String): SemanticsNodeInteraction {
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithTag(tag).assertIsEnabled() }.isSuccess }
        return compose.onNodeWithTag(tag)
    }

    @Test
    fun aNoteMarkedAtThePlayheadIsExportedAsMarkdown() {
        val activity = noteAtThePlayhead()
        compose.onNodeWithTag("video-notes-attach").performClick()
        compose.waitUntil(10_000) { exported != null }
        assertTrue(exported, exported!!.contains("Point: around 00:04\n\nCut the pause"))
        // The note was kept on the device under the video's key, for the next time it opens.
        val stored = runBlocking { VideoFeedbackStore(File(activity.filesDir, "video-feedback")).read(videoFeedbackKey("chat-1", "/work/clip.mp4", "generation-1")) }
        assertEquals(listOf(4_000L to "Cut the pause"), stored.notes.map { it.startMs to it.text })
    }

    @Test
    fun savedNotesGoToTheDocumentThePickerChose() {
        val activity = noteAtThePlayhead()
        compose.onNodeWithTag("video-notes-save").performClick()
        compose.waitUntil(10_000) { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val chosen = Uri.parse("content://documents/notes.md")
        val document = ByteArrayOutputStream().also { shadowOf(activity.contentResolver).registerOutputStream(chosen, it) }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(chosen))
        compose.waitUntil(10_000) { document.size() > 0 }
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.action)
        assertTrue(document.toString().contains("Point: around 00:04\n\nCut the pause"))
    }
}
