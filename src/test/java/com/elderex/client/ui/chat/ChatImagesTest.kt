package com.elderex.client.ui.chat

import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elderex.client.ProgramHarness
import com.elderex.client.settle
import com.elderex.client.signInTheApp
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** A message's images, driven from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ChatImagesTest {
    @get:Rule val program = ProgramHarness()
    private val compose get() = program.compose

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun anImageTheReplyDeliveredOpensInTheViewerAndSavesToTheGallery() {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        program.standIns.gateway.rewriteFile("/workspace/default/chart.png", png)
        val chat = program.standIns.run { sessions; chat }
        runBlocking { chat.createSession("default").id.also { chat.submit(it, "draw /workspace/default/chart.png") } }
        program.signInTheApp()
        program.launch()
        program.settle { shown("draw /workspace") }
        compose.onAllNodesWithText("draw /workspace", substring = true).onFirst().performClick()

        program.settle { compose.onAllNodesWithContentDescription("Image").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Image").performClick()
        program.settle { shown("1 / 1") }
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Save to gallery").performClick()
        program.settle { ShadowToast.getTextOfLatestToast() == "Saved to gallery" }
        val gallery = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = program.context.contentResolver
        val id = resolver.query(gallery, arrayOf(MediaStore.Images.Media._ID), null, null, null)!!.use { it.moveToLast(); it.getLong(0) }
        assertArrayEquals(png, resolver.openInputStream(ContentUris.withAppendedId(gallery, id))!!.use { it.readBytes() })
    }
}
