package com.elderex.client.ui.chat

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elderex.client.ProgramHarness
import com.elderex.client.domain.PreviewDirective
import com.elderex.client.openFromList
import com.elderex.client.seedChat
import com.elderex.client.settle
import com.elderex.client.signInTheApp
import com.elderex.client.stubs.AccountStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** How an assistant reply is drawn: code blocks with their copy action, and inline HTML previews. */
@RunWith(RobolectricTestRunner::class)
class AssistantRendererTest {
    @get:Rule val program = ProgramHarness()
    private val compose get() = program.compose

    @Test
    fun aReplysCodeBlockShowsItsCopyActionAndCopiesTheCode() {
        // The stand-in's reply quotes the prompt, fence and all.
        openChat("snippet\n```\nval x = 1\n```\n")
        program.settle { compose.onAllNodesWithContentDescription("Copy code").fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithContentDescription("Copy code").performClick()
        val clipboard = program.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // trim lets whitespace around the copied code pass.
        assertEquals("val x = 1", clipboard.primaryClip!!.getItemAt(0).text.toString().trim())
    }

    @Test
    fun aSearchHitInALaterBlockOfAReplyIsMarkedWhereItStands() {
        openChat("pack\n\nzebra")
        // The reply's second block reads exactly zebra followed by a quote mark. Waiting for that
        // node means the reply has been drawn.
        program.settle { compose.onAllNodesWithText("zebra\"").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Search in chat").performClick()
        compose.onNodeWithTag(CHAT_SEARCH_TAG).performTextInput("zebra")
        // The reply's second block starts 26 characters into the turn; its word is the current (last) hit.
        program.settle {
            // Passes only when a span covering exactly the word has a background set, so the
            // highlight must fall on the word itself and not on a shifted range.
            compose.onAllNodesWithText("zebra\"").fetchSemanticsNodes().any { node ->
                node.config[SemanticsProperties.Text].any { text -> text.spanStyles.any { text.substring(it.start, it.end) == "zebra" && it.item.background.isSpecified } }
            }
        }
    }

    @Test
    fun anHtmlPreviewLoadsTheGatewaysFileIntoItsWebView() {
        val path = "/workspace/default/chart.html"
        program.standIns.gateway.rewriteFile(path, "<h1>Sales by month</h1>".toByteArray())
        val screen = showPreview(path)
        val activity = screen.get()
        // Waits until a WebView is present anywhere in the activity's view tree.
        program.settle { webView(activity.window.decorView) != null }

        // The view asks for its synthetic address, and its client answers that with the file behind the theme prelude.
        val web = webView(activity.window.decorView)!!
        val url = Uri.parse(shadowOf(web).lastLoadedUrl)
        assertEquals("preview.hermes.invalid", url.host)
        // Asking the client directly with a main-frame GET for the loaded address returns the
        // response the view would get.
        val document = web.webViewClient.shouldInterceptRequest(web, mainFrameGet(url))!!
        assertEquals(200, document.statusCode)
        // endsWith rather than equals, because the theme prelude comes before the file.
        assertTrue(document.data.readBytes().decodeToString().endsWith("<h1>Sales by month</h1>"))
        // Destroying the controller ends the extra activity so it does not outlive the test.
        screen.destroy()
    }

    @Test
    fun aFileOverThePreviewCapIsRefusedAsTooLargeWithoutARetry() {
        val path = "/workspace/default/huge.html"
        // INLINE_PREVIEW_MAX_BYTES plus one byte is the smallest file over the cap.
        program.standIns.gateway.rewriteFile(path, ByteArray(INLINE_PREVIEW_MAX_BYTES.toInt() + 1) { 'a'.code.toByte() })
        val screen = showPreview(path)
        program.settle { compose.onAllNodesWithText("Too large to preview", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Being too large is final: no Retry is offered.
        assertTrue(compose.onAllNodesWithText("Retry").fetchSemanticsNodes().isEmpty())
        screen.destroy()
    }

    @Test
    fun theFullScreenPreviewTurnsToLandscapeAndGivesTheOrientationBackOnClose() {
        val path = "/workspace/default/wide.html"
        program.standIns.gateway.rewriteFile(path, "<table></table>".toByteArray())
        // The dialog is composed only while open is true. Its close callback clears open, which
        // removes the dialog.
        val screen = show { host ->
            var open by remember { mutableStateOf(true) }
            if (open) InlinePreviewFullscreenDialog(path, host) { open = false }
        }
        program.settle { compose.onAllNodesWithTag("inline-preview-fullscreen").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Rotate screen").performClick()
        // Rotate screen asks the hosting activity for sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.get().requestedOrientation)

        compose.onNodeWithText("Close").performClick()
        program.settle { compose.onAllNodesWithTag("inline-preview-fullscreen").fetchSemanticsNodes().isEmpty() }
        // Once the dialog is gone, the activity's requested orientation is unspecified again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, screen.get().requestedOrientation)
        screen.destroy()
    }

    /** Opens from the sessions list a chat whose one turn is [prompt] (its first line names the chat). */
    private fun openChat(prompt: String) {
        // The sessions list labels a chat by the prompt's first line, so that line is what gets
        // tapped.
        program.seedChat(prompt)
        program.openFromList(prompt.lineSequence().first())
    }

    /** A reply's preview card for [path], its host reading the file from the gateway as the chat's does. */
    private fun showPreview(path: String) = show { InlinePreviewBlock(PreviewDirective(path, null), "reply#0", streaming = false) }

    /**
     * Hosts the content in a fresh ComponentActivity, apart from MainActivity. The caller must
     * destroy the returned controller.
     */
    private fun show(content: @Composable (InlinePreviewHost) -> Unit): ActivityController<ComponentActivity> {
        // Reads sessions and then files; run yields only files, its last expression.
        val files = program.standIns.run { sessions; files }
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        screen.get().setContent {
            val scope = rememberCoroutineScope()
            val host = remember {
                InlinePreviewHost(scope, { files.previewText(it, AccountStandIn.DEVICE_ID) }, { "" }, {}, {}, {}, {})
            }
            // The host is provided through LocalInlinePreviewHost, so preview composables inside
            // the content can find it. It is also handed to the content directly.
            CompositionLocalProvider(LocalInlinePreviewHost provides host) { content(host) }
        }
        return screen
    }

    /**
     * Depth-first walk of the view tree that returns the first WebView found, or null if there is
     * none.
     */
    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * The smallest request the client needs: a main-frame GET with no headers, no redirect and no
     * gesture.
     */
    private fun mainFrameGet(url: Uri) = object : WebResourceRequest {
        override fun getUrl() = url
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
