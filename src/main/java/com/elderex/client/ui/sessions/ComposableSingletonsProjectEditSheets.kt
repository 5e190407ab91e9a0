/*
 * Groups the icon lambdas for the project edit sheets. Each is created once as an object property,
 * so handing the same lambda to a composable keeps its identity stable across calls. All pass a
 * null content description, leaving any label to surrounding text.
 */
package com.elderex.client.ui.sessions

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elderex.client.ui.components.folderStrokeIcon
import com.elderex.client.ui.components.thinChevronIcon

// Shared composable lambdas for the project edit sheets.
internal object `ComposableSingletons$ProjectEditSheetsKt` {
    /**
     * No tint is given, so this folder icon takes the ambient content color. Three lambdas in this
     * object draw this same untinted 24 dp folder icon as separate instances.
     */
    internal val `lambda$201743802`: @Composable () -> Unit = { Icon(folderStrokeIcon, null, Modifier.size(24.dp)) }
    internal val `lambda$748136443`: @Composable () -> Unit = { Icon(thinChevronIcon, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant) }

    internal val `lambda$419919179`: @Composable () -> Unit = { Icon(Icons.Rounded.Edit, null) }
    internal val `lambda$135051892`: @Composable () -> Unit = { Icon(folderStrokeIcon, null, Modifier.size(24.dp)) }

    /**
     * Delete is the only icon here tinted with the theme's error color.
     */
    internal val `lambda$-1905623213`: @Composable () -> Unit = { Icon(Icons.Rounded.Delete, null, tint = MaterialTheme.colorScheme.error) }

    internal val `lambda$-765390282`: @Composable () -> Unit = { Icon(folderStrokeIcon, null, Modifier.size(24.dp)) }
    internal val `lambda$1676487914`: @Composable () -> Unit = { Icon(Icons.Rounded.Add, null) }
}
