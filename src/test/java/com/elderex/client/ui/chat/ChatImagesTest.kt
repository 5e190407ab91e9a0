package com.elderex.client.ui.chat

import android.Manifest
import android.app.Application
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elderex.client.ProgramHarness
import com.elderex.client.openFromList
import com.elderex.client.seedChat
import com.elderex.client.settle
import com.elderex.client.signInTheApp
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import okhttp3.Request
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A message's images and links, driven from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ChatImagesTest {
    @get:Rule val program = ProgramHarness()
    private val compose get() = program.compose

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * A 64×48 solid red PNG, encoded once per test instance. It is used both as the gateway file
     * and as the gallery photo, and the assertions compare whole byte arrays against it.
     */
    private val png = ByteArrayOutputStream().also {
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** Starts the app on a session with one answered [prompt] and opens its chat. */
    private fun openChat(prompt: String) {
        program.seedChat(prompt)
        // These prompts are a single line, so the whole prompt is the list entry to tap.
        program.openFromList(prompt)
    }

    @Test
    fun anImageTheReplyDeliveredOpensInTheViewerAndSavesToTheGallery() {
        program.standIns.gateway.rewriteFile("/workspace/default/chart.png", png)
        openChat("draw /workspace/default/chart.png")
        program.settle { compose.onAllNodesWithContentDescription("Image").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Image").performClick()
        program.settle { shown("1 / 1") }
        // The viewer's own menu, not the chat's behind it.
        compose.onNode(hasContentDescription("More") and hasAnyAncestor(isDialog())).performClick()
        compose.onNodeWithText("Save to gallery").performClick()
        // Waits for the success toast before querying the gallery.
        program.settle { ShadowToast.getTextOfLatestToast() == "Saved to gallery" }
        val gallery = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = program.context.contentResolver
        // Takes the id of the last row the gallery query returns as the saved image.
        val id = resolver.query(gallery, arrayOf(MediaStore.Images.Media._ID), null, null, null)!!.use { it.moveToLast(); it.getLong(0) }
        assertArrayEquals(png, resolver.openInputStream(ContentUris.withAppendedId(gallery, id))!!.use { it.readBytes() })
    }

    @Test
    fun aPhotoOfTheGalleryShowsWholeOnATapAndTickedGoesWithTheNextTurn() {
        // Grants gallery read access before the picker queries MediaStore.
        shadowOf(program.context as Application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val resolver = program.context.contentResolver
        // Inserts one PNG under Pictures/Holiday and writes the same bytes into it, so the picker
        // has a photo to offer.
        val photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "beach.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Holiday")
        })!!
        resolver.openOutputStream(photo)!!.use { it.write(png) }
        openChat("plan the trip")

        compose.onNodeWithContentDescription("Attach photos").performClick()
        program.settle { shown("All photos") }
        compose.onNodeWithText("All photos").performClick()
        program.settle { compose.onAllNodesWithContentDescription("Photo").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Photo").onFirst().performClick()
        program.settle { compose.onAllNodesWithTag(GALLERY_PREVIEW_TAG).fetchSemanticsNodes().isNotEmpty() }
        // Tapping the full preview closes it, and the wait makes sure it is gone before Select is
        // pressed.
        compose.onNodeWithTag(GALLERY_PREVIEW_TAG).performClick()
        program.settle { compose.onAllNodesWithTag(GALLERY_PREVIEW_TAG).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithContentDescription("Select").performClick()
        compose.onNodeWithText("Attach (1)").performClick()
        // Waits for a node whose text is just "1" before sending.
        program.settle { compose.onAllNodesWithText("1").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Send").performClick()

        // The reply repeats the turn, whose text names the upload.
        program.settle { shown("@/uploads/") }
        val reply = compose.onAllNodesWithText("@/uploads/", substring = true).fetchSemanticsNodes().first()
            .config[SemanticsProperties.Text].joinToString()
        // Takes the upload path from the reply text, up to the first whitespace or quote mark.
        val path = Regex("@(/uploads/[^\\s\"]+)").find(reply)!!.groupValues[1]
        val request = Request.Builder().url("${program.standIns.gateway.url}/api/files?path=$path").build()
        assertArrayEquals(png, program.standIns.okHttp.newCall(request).execute().use { it.body!!.bytes() })
    }

    @Test
    fun anAddressInTheUsersTextOpensInTheBrowserWithoutTheFullStopAfterIt() {
        // The address ends in a closing parenthesis and is followed by a full stop.
        openChat("https://en.wikipedia.org/wiki/A_(b).")
        // Matches the clickable node whose parent holds the whole message text.
        val link = hasClickAction() and hasParent(hasText("https://en.wikipedia.org/wiki/A_(b)."))
        program.settle { compose.onAllNodes(link).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(link).performClick()
        val opened = shadowOf(program.context as Application).nextStartedActivity
        // The opened address keeps the closing parenthesis and drops the full stop.
        assertEquals(Intent.ACTION_VIEW to "https://en.wikipedia.org/wiki/A_(b)", opened.action to opened.dataString)
    }
}
