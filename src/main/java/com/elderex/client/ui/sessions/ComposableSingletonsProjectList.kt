/*
 * Provides two shared lambdas for the project list: a 20 dp chevron tinted onSurfaceVariant, and a
 * row with an empty-state message. Both are object properties, built once and reused.
 */
package com.elderex.client.ui.sessions

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elderex.client.ui.components.thinChevronIcon
import com.elderex.client.ui.localization.l10n

// Shared composable lambdas for the project list.
internal object `ComposableSingletons$ProjectListKt` {
    internal val `lambda$1716403069`: @Composable () -> Unit = { Icon(thinChevronIcon, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant) }
    /**
     * The LazyItemScope receiver lets this be passed straight as lazy-list item content. l10n gets
     * the Chinese and English texts, and the message is padded 16 dp in the small body style.
     */
    internal val `lambda$1743424243`: @Composable LazyItemScope.() -> Unit = {
        Text(
            l10n("这个项目中还没有会话。", "No sessions in this project."),
            Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
