/*
 * Fills the place of content that failed to load with the error text, centred, in the app
 * language. When retrying is allowed, a button sits under the text and calls the caller's onRetry.
 */
package com.elderex.client.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elderex.client.data.error.AppError
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.localization.localizedMessage

/**
 * A failed load in place of its content: the error's message in the app language and, only when
 * trying again can help, a retry button.
 */
@Composable
fun ErrorState(error: AppError, onRetry: () -> Unit) {
    // The language comes from the composition, so both the message and the button label switch
    // when it changes.
    val language = LocalAppLanguage.current
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            error.localizedMessage(language),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        // An error with retryable false gets no button, so onRetry is never called for it.
        if (error.retryable) {
            OutlinedButton(onClick = onRetry) { Text(localized(language, "重试", "Retry")) }
        }
    }
}
