/*
 * Supports an inline file preview in chat. Retry and render-failure events go to an
 * InlinePreviewHost, keyed by the target file's path. A measured content height is kept in a
 * MutableState and reported to the host under a caller-supplied key, but only after clamping and
 * only when it changes noticeably. Two composables draw the header row above the output and a
 * loading placeholder.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.OpenInFull
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elderex.client.domain.PreviewTarget
import com.elderex.client.ui.components.FileIconKind
import com.elderex.client.ui.components.attachmentIcon
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized
import kotlin.math.abs
import kotlin.ranges.coerceIn

/**
 * Both retry helpers pass only the file path to the host; nothing else from the target is
 * forwarded.
 */
internal fun onRetryRender(host: InlinePreviewHost, target: PreviewTarget.File) = host.retryRender(target.path)
internal fun onRetry(host: InlinePreviewHost, target: PreviewTarget.File) = host.retry(target.path)

/**
 * A null value means no height has been stored yet.
 */
internal fun measuredHeightOf(measured: MutableState<Int?>): Int? = measured.value
private fun setMeasuredHeight(measured: MutableState<Int?>, height: Int?) { measured.value = height }

/** Clamps the reported height and stores it only when it moved by more than a few pixels. */
internal fun updateMeasuredHeight(
    host: InlinePreviewHost,
    heightKey: String,
    measured: MutableState<Int?>,
    height: Int,
) {
    // Out-of-range reports are pinned to the bounds, so 30 becomes 48 and 5000 becomes 1200.
    val next = height.coerceIn(48, 1200)
    val current = measuredHeightOf(measured)
    // A null current height always counts as changed. Otherwise, with current 300, a clamped 303
    // (difference 3) is ignored while 305 is stored.
    val changed = current == null || abs(next - current) > 4
    if (changed) {
        // The local state and the host receive the same clamped value, so both stay in agreement.
        setMeasuredHeight(measured, next)
        host.rememberHeight(heightKey, next)
    }
}

/**
 * The failure message is forwarded unchanged together with the file path.
 */
internal fun onRenderFailed(host: InlinePreviewHost, target: PreviewTarget.File, it: String) = host.renderFailed(target.path, it)

/** Header over the rendered output with the file name, a share action and an optional full-screen action. */
@Composable
internal fun PreviewHeader(name: String, onShare: () -> Unit, onExpand: (() -> Unit)?) {
    // Both language variants of each label go to localized, which uses the language from the
    // composition local.
    val language = LocalAppLanguage.current
    val shareText = localized(language, "分享文件", "Share file")
    val expandText = localized(language, "全屏查看", "Open full screen")
    // This one tint is shared by the file icon, the name and both action icons.
    val c = MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f))
            .padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(attachmentIcon(FileIconKind.WEB), null, Modifier.size(14.dp), tint = c)
        Spacer(Modifier.width(6.dp))
        Text(
            name, style = MaterialTheme.typography.labelSmall, color = c,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        IconButton(onClick = onShare, modifier = Modifier.size(36.dp)) {
            Icon(Icons.Rounded.Share, shareText, Modifier.size(16.dp), tint = c)
        }
        // Passing null for onExpand hides the full-screen button entirely.
        if (onExpand != null) {
            IconButton(onClick = onExpand, modifier = Modifier.size(36.dp)) {
                Icon(Icons.Rounded.OpenInFull, expandText, Modifier.size(16.dp), tint = c)
            }
        }
    }
}

/**
 * The caller's modifier sets the size. The box adds a faint tint and centers a small spinner.
 */
@Composable
internal fun PreviewPlaceholder(modifier: Modifier) {
    Box(
        modifier.background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.04f)),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            Modifier.size(20.dp), strokeWidth = 2.dp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
