/*
 * Shows a chat attachment preview in an edge-to-edge dialog, plus a notice with an optional retry
 * button for failed loads. The fullscreen dialog asks the host to load the path once per path. It
 * then reads the document and render failure from the host on each recomposition and passes them
 * to the content composable. A saveable orientation flag, keyed by path, is shared between that
 * content and the close helper, so closing resets the activity's requested orientation only when
 * the flag is set.
 */
package com.elderex.client.ui.chat

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elderex.client.data.error.AppError
import com.elderex.client.domain.PreviewTarget
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.localization.localizedMessage

@Composable
internal fun PreviewNotice(error: AppError, onRetry: () -> Unit) {
    val language = LocalAppLanguage.current
    Column(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = localizedMessage(error, language),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // The retry button appears only for retryable errors; otherwise the notice is the message
        // text alone.
        if (error.retryable) {
            TextButton(onClick = onRetry) {
                Text(language.localized("\u91cd\u8bd5", "Retry"))
            }
        }
    }
}

// Walks the ContextWrapper chain until an Activity is found.
private fun Context.previewActivity(): Activity? {
    var currentContext = this
    // A context that is not a wrapper ends the walk and yields null, so callers must handle a
    // missing activity.
    while (currentContext is ContextWrapper) {
        if (currentContext is Activity) return currentContext
        currentContext = currentContext.baseContext
    }
    return null
}

@Composable
fun InlinePreviewFullscreenDialog(
    path: String,
    host: InlinePreviewHost,
    onDismiss: () -> Unit
) {
    val language = LocalAppLanguage.current
    val activity = LocalContext.current.previewActivity()
    // rememberSaveable keeps the flag across activity recreation such as rotation; a plain
    // remembered value would reset to false and leave a changed orientation unrestored on close.
    val ownsOrientation = rememberSaveable(path) { mutableStateOf(false) }
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    val target = remember(path) { PreviewTarget.File(path, true) }
    // Keyed on path, so the request runs once per path and again only when the path changes, not
    // on every recomposition.
    LaunchedEffect(path) {
        host.request(path)
    }
    val document = host.document(path)
    val renderFailure = host.renderFailure(path)
    // Turning off the platform default width lets the dialog span the whole screen, and turning
    // off decorFitsSystemWindows lets its content draw behind the system bars.
    Dialog(
        onDismissRequest = { inlinePreviewFullscreenDialogClose(activity, onDismiss, ownsOrientation) },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        val dialogView = LocalView.current
        // Keyed on the dialog's own view, so the bars are hidden again only if that view changes.
        LaunchedEffect(dialogView) { hideSystemBars(dialogView) }
        inlinePreviewFullscreenDialogContent(
            isLandscape, ownsOrientation, activity, onDismiss, target, renderFailure, document, host, path, language,
        )
    }
}

/** Restores the orientation only if this dialog changed it, then dismisses. */
internal fun inlinePreviewFullscreenDialogClose(
    activity: Activity?,
    onDismiss: () -> Unit,
    ownsOrientation: MutableState<Boolean>,
) {
    // This path also runs for back presses and outside taps, because the dialog's onDismissRequest
    // calls it.
    if (ownsOrientation.value) {
        // A null activity skips the reset, but the flag is still cleared.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        ownsOrientation.value = false
    }
    onDismiss()
}
