/*
 * Compose UI for confirming a session action in a dialog and showing its progress and failure.
 * rememberSessionActionFeedback creates the SessionActionFeedback whose pending and error state
 * the dialog reads. The dialog uses that state to lock its buttons, swap the confirm label for a
 * spinner and show the error under the caller's content. Dismissal clears the error and is ignored
 * while pending, and the error's refresh button dismisses before calling onRefresh.
 */
package com.elderex.client.ui.sessions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.elderex.client.ui.components.reduceMotion
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localizedMessage

@Composable
fun rememberSessionActionFeedback(vararg keys: Any): SessionActionFeedback {
    val coroutineScope = rememberCoroutineScope()
    // Any change of scope or keys builds a new instance, and the DisposableEffect keyed on it then
    // disposes the old one.
    val feedback = remember(coroutineScope, *keys) { SessionActionFeedback(coroutineScope) }
    DisposableEffect(feedback) {
        // Cancels the old instance when keys change or the caller leaves composition.
        onDispose { feedback.cancel() }
    }
    return feedback
}

@Composable
fun SessionActionProgress(
    label: String,
    color: Color = MaterialTheme.colorScheme.primary
) {
    Row(
        modifier = Modifier.semantics {
            // Polite lets screen readers announce the label when it appears without interrupting
            // current speech.
            liveRegion = LiveRegionMode.Polite
        },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Empty semantics hide the spinner from accessibility, so only the label is read.
        val progressModifier = Modifier.size(14.dp).clearAndSetSemantics { }
        val progressTrackColor = color.copy(alpha = 0.28f)
        // With reduced motion a fixed 75% arc replaces the spinning indeterminate indicator.
        if (reduceMotion()) {
            CircularProgressIndicator(
                progress = { 0.75f },
                modifier = progressModifier,
                color = color,
                strokeWidth = 2.dp,
                trackColor = progressTrackColor
            )
        } else {
            CircularProgressIndicator(
                modifier = progressModifier,
                color = color,
                strokeWidth = 2.dp,
                trackColor = progressTrackColor
            )
        }
        Text(label, color = color)
    }
}

@Composable
fun SessionActionError(
    feedback: SessionActionFeedback,
    onRefresh: () -> Unit
) {
    // With no error nothing is composed.
    val error = feedback.error ?: return
    // Keyed on the error, so details collapse again whenever a new error replaces the old one.
    var showDetails by remember(error) { mutableStateOf(false) }
    val appLanguage = LocalAppLanguage.current
    Text(
        text = error.localizedMessage(appLanguage),
        color = MaterialTheme.colorScheme.error
    )
    // Only archive failures get the details and refresh buttons; other errors show just the
    // message.
    if (error.isArchiveFailure()) {
        TextButton(onClick = { showDetails = !showDetails }) { Text("Details") }
        if (showDetails) Text(error.sanitizedDiagnostic())
        TextButton(onClick = onRefresh) { Text("Refresh sessions") }
    }
}

@Composable
fun SessionActionDialog(
    feedback: SessionActionFeedback,
    title: String,
    action: String,
    pendingLabel: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    onRefresh: () -> Unit,
    enabled: Boolean = true,
    destructive: Boolean = false,
    content: @Composable () -> Unit
) {
    val actionColor = if (destructive) {
        MaterialTheme.colorScheme.error
    } else {
        MaterialTheme.colorScheme.primary
    }
    // The `!= true` treats a null error as no failure. After an archive failure confirm stays
    // disabled, leaving only refresh or cancel.
    val confirmVisuallyEnabled = enabled && !feedback.pending && feedback.error?.isArchiveFailure() != true
    // Requests while pending are ignored, so back presses and outside taps cannot close the dialog
    // mid-action.
    val dismissAction = remember(feedback, onDismiss) {
        {
            if (!feedback.pending) {
                feedback.clearError()
                onDismiss()
            }
        }
    }

    AlertDialog(
        onDismissRequest = dismissAction,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                enabled = confirmVisuallyEnabled
            ) {
                when {
                    feedback.pending -> SessionActionProgress(pendingLabel, actionColor)
                    // The error colour is applied only while enabled, so a disabled destructive
                    // button keeps the default disabled look.
                    destructive && confirmVisuallyEnabled -> Text(
                        text = action,
                        color = actionColor
                    )
                    else -> Text(action)
                }
            }
        },
        dismissButton = {
            TextButton(
                onClick = dismissAction,
                enabled = !feedback.pending
            ) { Text("Cancel") }
        },
        title = { Text(title) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                content()
                SessionActionError(feedback) {
                    // If still pending, dismissAction does nothing but onRefresh still runs;
                    // otherwise the error is cleared and onDismiss is called first.
                    dismissAction()
                    onRefresh()
                }
            }
        }
    )
}
