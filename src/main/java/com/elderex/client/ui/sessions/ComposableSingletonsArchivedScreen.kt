/*
 * Holds one composable lambda, built once as an object property. It draws the archive-box icon at
 * 24 dp in the theme's onSurfaceVariant color, with a null content description so it carries no
 * spoken label.
 */
package com.elderex.client.ui.sessions

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elderex.client.ui.components.archiveBoxIcon

// Shared composable lambdas for the archived sessions screen.
internal object `ComposableSingletons$ArchivedScreenKt` {
    internal val `lambda$652601442`: @Composable () -> Unit = { Icon(archiveBoxIcon, null, Modifier.size(24.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant) }
}
