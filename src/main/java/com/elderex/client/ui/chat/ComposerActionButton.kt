/*
 * Draws the composer's circular action button, which shows a stop icon or a send-up icon depending
 * on isStop and passes taps to onClick. The enabled flag controls both whether taps are handled
 * and the colours. When enabled, the button uses the composer action theme colours with an
 * outline. When disabled, it falls back to faint onSurfaceVariant tints with no border.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.elderex.client.ui.components.sendUpIcon
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.theme.composerActionColor
import com.elderex.client.ui.theme.composerActionInk
import com.elderex.client.ui.theme.composerActionOutline

@Composable
fun ComposerActionButton(
    isStop: Boolean,
    enabled: Boolean,
    language: AppLanguage,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The 48.dp touch target wraps a 44.dp circle, leaving a 2.dp margin on each side.
    IconButton(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.size(48.dp),
    ) {
        Surface(
            modifier = Modifier.size(44.dp),
            shape = CircleShape,
            color = if (enabled) {
                composerActionColor()
            } else {
                // At 8% alpha, the disabled fill is only a faint wash over the background.
                MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.08f)
            },
            border = if (enabled) {
                BorderStroke(1.dp, composerActionOutline())
            } else {
                null
            },
        ) {
            Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                val label = if (isStop) {
                    // The label chosen for the language is also the icon's content description, so
                    // screen readers announce a name that matches the stop or send icon shown.
                    localized(language, "停止", "Stop")
                } else {
                    localized(language, "发送", "Send")
                }
                Icon(
                    imageVector = if (isStop) Icons.Rounded.Stop else sendUpIcon,
                    contentDescription = label,
                    modifier = Modifier.size(24.dp),
                    tint = if (enabled) {
                        composerActionInk
                    } else {
                        // The disabled icon stays more visible than its fill, at 75% alpha against
                        // the 8% background.
                        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f)
                    },
                )
            }
        }
    }
}
