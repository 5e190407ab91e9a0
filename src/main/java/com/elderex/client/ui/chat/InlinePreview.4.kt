/*
 * Renders one inline file preview in the chat from render state held by the caller. On every
 * layout pass the card reports its window bounds and bottom edge to the viewport controller, which
 * is skipped when the controller is null. The frame reports its content height back through the
 * host under heightKey, so later compositions reuse it. The body height falls back from the
 * remembered measurement to the host's stored height, then the directive, then 280.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.elderex.client.data.error.AppError
import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.PreviewDirective
import com.elderex.client.domain.PreviewTarget

// Lays out the preview card: the surface, its header and the body that shows
// either the rendered frame, a failure notice or a placeholder, and it wires
// the height and position callbacks.
@Composable
internal fun inlinePreviewCardContent(
    anchorKey: String,
    viewport: ChatViewportController?,
    target: PreviewTarget.File,
    host: InlinePreviewHost,
    file: ChatFile,
    ready: PreviewDocument.Ready?,
    renderFailure: AppError?,
    heightKey: String,
    directive: PreviewDirective,
    document: PreviewDocument?,
) {
    val shape = RoundedCornerShape(12.dp)
    // Padding comes before the positioning callback, so the reported bounds and tail leave out the
    // 8 dp vertical margin.
    Surface(
        modifier = Modifier
            .padding(vertical = 8.dp)
            .fillMaxWidth()
            .testTag("inline-preview-$anchorKey")
            .onGloballyPositioned { coordinates ->
                viewport?.updateBlock(anchorKey, coordinates.boundsInWindow(clipBounds = false))
                // The tail is the window y of the card's bottom-left corner. For example, a card
                // 300 px tall whose top sits at window y 500 reports 800.
                viewport?.updateOutputTail(
                    anchorKey,
                    coordinates.localToWindow(Offset(0f, coordinates.size.height.toFloat())).y,
                )
            },
        shape = shape,
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f)),
    ) {
        Column {
            PreviewHeader(
                name = target.name,
                onShare = { host.share(file) },
                onExpand = if (ready != null && renderFailure == null) {
                    { host.openFullscreen(target.path) }
                } else {
                    null
                },
            )
            // Fallback chain: with nothing stored for heightKey and no directive value, the body
            // is 280 dp.
            val initialHeight = host.height(heightKey) ?: directive.initialHeight ?: 280
            // Branch order matters. A frame render failure wins over a failed document, and both
            // win over ready content, so a ready document whose frame failed shows the notice
            // instead of the frame.
            when {
                renderFailure != null -> PreviewNotice(
                    error = renderFailure,
                    onRetry = { onRetryRender(host, target) },
                )
                document is PreviewDocument.Failed -> PreviewNotice(
                    error = document.error,
                    onRetry = { onRetry(host, target) },
                )
                ready != null -> {
                    // The key is the HTML, so new content resets the measurement to the host's
                    // stored height, while the same content keeps it across recompositions.
                    val measured = remember(ready.html) {
                        mutableStateOf<Int?>(host.height(heightKey))
                    }
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height((measuredHeightOf(measured) ?: initialHeight).dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The frame is 1 dp tall until measured, so it can lay out and report its
                        // height while the later-drawn placeholder covers it. Once onHeight sets
                        // the measurement, it sizes both the box and the frame.
                        PreviewFrame(
                            html = ready.html,
                            interactive = false,
                            onHeight = { updateMeasuredHeight(host, heightKey, measured, it) },
                            onFailure = { onRenderFailed(host, target, it) },
                            onLink = host.openLink,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height((measuredHeightOf(measured) ?: 1).dp),
                        )
                        // Covers the frame until its content height has been measured.
                        if (measuredHeightOf(measured) == null) {
                            PreviewPlaceholder(
                                Modifier
                                    .fillMaxWidth()
                                    .height(initialHeight.dp),
                            )
                        }
                    }
                }
                else -> PreviewPlaceholder(
                    Modifier
                        .fillMaxWidth()
                        .height(initialHeight.dp),
                )
            }
        }
    }
}
