/*
 * Keeps three icon lambdas, each built once as an object property and reused wherever it is
 * passed. All draw icons with no content description, tinted with the theme's onSurfaceVariant
 * color.
 */
package com.elderex.client.ui.sessions

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elderex.client.ui.components.folderStrokeIcon
import com.elderex.client.ui.components.thinChevronIcon

// Shared composable lambdas for the folder picker screen.
internal object `ComposableSingletons$FolderPickerScreenKt` {
    /**
     * Uses the Material rounded ArrowUpward vector rather than an app-defined icon like the folder
     * one below.
     */
    internal val `lambda$1397383225`: @Composable () -> Unit = { Icon(Icons.Rounded.ArrowUpward, null, Modifier.size(24.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant) }
    internal val `lambda$-960219962`: @Composable () -> Unit = { Icon(folderStrokeIcon, null, Modifier.size(24.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant) }
    /**
     * At 20 dp this chevron is 4 dp smaller than the other two icons in this object.
     */
    internal val `lambda$56000165`: @Composable () -> Unit = { Icon(thinChevronIcon, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant) }
}
