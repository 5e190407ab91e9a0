/*
 * Shows the status of reading a draft's model: nothing while idle, a muted progress line while
 * loading, or the localized error with a retry button wired to the caller's callback.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.localization.localizedMessage

@Composable
fun DraftModelReadStatus(state: DraftModelReadState, onRetry: () -> Unit) {
    val language = LocalAppLanguage.current
    // Renders only while loading or failed; when both are set, the error wins for text and color.
    if (!state.loading && state.error == null) return
    Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp)) {
        Text(
            state.error?.localizedMessage(language) ?: language.localized("正在读取模型…", "Reading model…"),
            color = if (state.error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        // Retry appears only with an error, so a plain loading state offers no button.
        if (state.error != null) TextButton(onClick = onRetry) { Text(language.localized("重试", "Retry")) }
    }
}
