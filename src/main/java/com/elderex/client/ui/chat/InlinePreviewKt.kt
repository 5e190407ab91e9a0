/*
 * Lays out the fullscreen preview of one file as a title bar above a body that fills the rest of
 * the screen. The close and rotate buttons both receive the same activity and ownsOrientation
 * state, so those two helpers work on shared orientation state. The body is picked from
 * renderFailure first and then from the document state. Every retry and failure callback to the
 * host is keyed by path.
 */
package com.elderex.client.ui.chat

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ScreenRotation
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elderex.client.data.error.AppError
import com.elderex.client.domain.PreviewTarget
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized

// Content of the fullscreen preview dialog: a title bar with close, share and rotate
// actions, and the preview body chosen by the render state.
@Composable
internal fun inlinePreviewFullscreenDialogContent(
    isLandscape: Boolean,
    ownsOrientation: MutableState<Boolean>,
    activity: Activity?,
    onDismiss: () -> Unit,
    target: PreviewTarget.File,
    renderFailure: AppError?,
    document: PreviewDocument?,
    host: InlinePreviewHost,
    path: String,
    language: AppLanguage,
) {
    // The display-cutout inset padding keeps the title bar and body clear of a notch.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.displayCutout)
            .testTag("inline-preview-fullscreen"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Closing goes through inlinePreviewFullscreenDialogClose rather than calling
            // onDismiss directly, so the helper also gets the activity and ownsOrientation.
            TextButton(onClick = { inlinePreviewFullscreenDialogClose(activity, onDismiss, ownsOrientation) }) {
                Text(language.localized("关闭", "Close"))
            }
            // The weight(1f) lets the title take the width left after the close button and the two
            // 48dp icon buttons. A long name is cut to one ellipsized line.
            Text(
                target.name,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium,
            )
            // The preview target is converted with asChatFile before it is handed to the host's
            // share action.
            IconButton(onClick = { host.share(target.asChatFile()) }, modifier = Modifier.size(48.dp)) {
                Icon(
                    Icons.Rounded.Share,
                    contentDescription = language.localized("分享文件", "Share file"),
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The current isLandscape value is passed in, so applyOrientation can decide the new
            // orientation from the present one.
            IconButton(
                onClick = { applyOrientation(isLandscape, activity, ownsOrientation) },
                modifier = Modifier.size(48.dp),
            ) {
                Icon(
                    Icons.Rounded.ScreenRotation,
                    contentDescription = language.localized("旋转屏幕", "Rotate screen"),
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // renderFailure is checked before the document. A render error therefore replaces the
        // frame even while the document is Ready.
        if (renderFailure != null) {
            // A render failure retries only the render through retryRender, not the whole document
            // load.
            PreviewNotice(renderFailure) { host.retryRender(path) }
        } else if (document is PreviewDocument.Failed) {
            // A failed document load is retried through host.retry for the same path.
            PreviewNotice(document.error) { host.retry(path) }
        } else if (document is PreviewDocument.Ready) {
            // onHeight is ignored here because the frame's height comes from weight(1f), which
            // fills the space below the title bar. Render errors are reported to host.renderFailed
            // with the path.
            PreviewFrame(
                html = document.html,
                interactive = true,
                onHeight = {},
                onFailure = { host.renderFailed(path, it) },
                onLink = host.openLink,
                modifier = Modifier.fillMaxWidth().weight(1f),
            )
        } else {
            // Any other document state, including null, shows a placeholder with the same size as
            // the frame.
            PreviewPlaceholder(Modifier.fillMaxWidth().weight(1f))
        }
    }
}
