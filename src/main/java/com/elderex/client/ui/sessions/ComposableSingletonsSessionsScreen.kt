/*
 * Shares three lambdas for the sessions screen, each built once as an object property. One wraps
 * UnreadIndicator, and two draw 20 dp folder and archive-box icons with no content description and
 * the default content color.
 */
package com.elderex.client.ui.sessions

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elderex.client.ui.components.archiveBoxIcon
import com.elderex.client.ui.components.folderStrokeIcon

// Shared composable lambdas for the sessions screen.
internal object `ComposableSingletons$SessionsScreenKt` {
    internal val `lambda$-584097480`: @Composable () -> Unit = { UnreadIndicator() }
    internal val `lambda$-1790834731`: @Composable () -> Unit = { Icon(folderStrokeIcon, null, Modifier.size(20.dp)) }

    internal val `lambda$1308176510`: @Composable () -> Unit = { Icon(archiveBoxIcon, null, Modifier.size(20.dp)) }
}
