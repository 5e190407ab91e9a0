/*
 * Renders a preview directive from a chat message inline. The directive's file is resolved against
 * the host's working directory. HTML files get a card backed by a web view, other files get a file
 * row, and web targets become a markdown link. Without a host, only the target's name or URL is
 * shown as text. Once streaming stops, the card asks the host for the document and reads the
 * document and any render failure back from the host by path.
 */
package com.elderex.client.ui.chat

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.PreviewDirective
import com.elderex.client.domain.PreviewTarget
import com.elderex.client.domain.resolvePreviewTarget

// Builds the preview web view, wires its client to the frame state and loads the document
// under its token. Non-interactive views bump the layout revision on layout changes.
internal fun createPreviewWebView(
    context: Context,
    interactive: Boolean,
    layoutRevision: MutableIntState,
    textZoom: Int,
    token: String,
    document: ByteArray,
    web: MutableState<WebView?>,
    loaded: MutableState<Boolean>,
    latestOnFailure: State<(String) -> Unit>,
    latestOnLink: State<(String) -> Unit>
): WebView {
    val view = if (interactive) {
        WebView(context)
    } else {
        InlinePreviewWebView(context) {
            layoutRevision.intValue = layoutRevision.intValue + 1
        }
    }
    // The view is published before its client is set or anything is loaded, so holders of web can
    // reach it during the first load.
    web.value = view
    view.isolateForPreview(interactive, textZoom)
    // Failure and link callbacks read the State's value when they fire, so newer lambdas apply
    // without rebuilding the client.
    view.webViewClient = PreviewWebViewClient(
        token,
        document,
        interactive,
        { loaded.value = true },
        { latestOnFailure.value(it) },
        { latestOnLink.value(it) }
    )
    // The URL ends with the same token handed to the client along with the document bytes.
    view.loadUrl("https://preview.hermes.invalid/$token")
    return view
}

@Composable
fun InlinePreviewBlock(
    directive: PreviewDirective,
    anchorKey: String,
    streaming: Boolean
) {
    val host = LocalInlinePreviewHost.current
    val cwd = host?.workingDirectory()
    // Resolution reruns only when the file or the working directory changes, and a null target
    // renders nothing.
    val target = remember(directive.file, cwd) {
        resolvePreviewTarget(directive.file, cwd)
    } ?: return
    if (host == null) {
        Text(
            text = when (target) {
                is PreviewTarget.File -> target.name
                is PreviewTarget.Web -> target.url
            },
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        return
    }
    when (target) {
        is PreviewTarget.File -> {
            // Only HTML files get a live card; any other file shows as a single openable,
            // shareable row.
            if (target.isHtml) {
                InlinePreviewCard(
                    target = target,
                    directive = directive,
                    anchorKey = anchorKey,
                    streaming = streaming,
                    host = host
                )
            } else {
                DisableSelection {
                    ChatFileList(
                        files = listOf(target.asChatFile()),
                        onOpen = host.open,
                        onShare = host.share,
                        modifier = Modifier.padding(vertical = 8.dp)
                    )
                }
            }
        }
        is PreviewTarget.Web -> {
            val label = target.url
                .substringAfterLast('/')
                .ifBlank { target.url }
            // The "]" characters in the label are escaped, and the angle brackets let the link
            // destination contain spaces.
            val markdown = "[${label.replace("]", "\\]")}](<${target.url}>)"
            AssistantMarkdownBlock(
                markdown = markdown,
                blockId = anchorKey,
                {}
            )
        }
    }
}

/**
 * The id comes from the path's hash, so the same path always yields the same id.
 */
internal fun PreviewTarget.File.asChatFile(): ChatFile =
    ChatFile(
        id = "preview-${path.hashCode()}",
        name = name,
        mimeType = if (isHtml) "text/html" else null,
        remotePath = path
    )

@Composable
private fun InlinePreviewCard(
    target: PreviewTarget.File,
    directive: PreviewDirective,
    anchorKey: String,
    streaming: Boolean,
    host: InlinePreviewHost
) {
    val viewport = LocalChatViewportController.current
    DisposableEffect(viewport, anchorKey) { InlinePreviewCardDisposer(viewport, anchorKey) }
    // The effect relaunches when streaming flips, so the request goes out as soon as streaming
    // ends.
    LaunchedEffect(target.path, streaming) {
        if (!streaming) host.request(target.path)
    }
    val document = if (streaming) null else host.document(target.path)
    val renderFailure = host.renderFailure(target.path)
    // The NUL separator keeps anchor "a/b" with path "c" from sharing a key with anchor "a" and
    // path "b/c".
    val heightKey = "$anchorKey\u0000${target.path}"
    val file = remember(target.path) { target.asChatFile() }
    DisableSelection {
      inlinePreviewCardContent(
        anchorKey = anchorKey,
        viewport = viewport,
        target = target,
        host = host,
        file = file,
        ready = (document as? PreviewDocument.Ready),
        renderFailure = renderFailure,
        heightKey = heightKey,
        directive = directive,
        document = document
      )
    }
}
