/*
 * Shows a modal dialog for session and archive errors, with an extension that picks out which
 * error codes count as archive failures. The title is chosen by error code, and the body shows the
 * localized message plus a sanitized diagnostic that the user can toggle. Refresh and dismiss
 * actions go to caller callbacks. The dialog's only state is whether details are expanded.
 */
package com.elderex.client.ui.sessions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.localization.localizedMessage

/**
 * True for six codes. The dialog below gives the first three a session-operation title and the
 * other three an archive-state title.
 */
fun AppError.isArchiveFailure(): Boolean =
    code in setOf(
        AppErrorCode.SESSION_MUTATION_UNCONFIRMED,
        AppErrorCode.SESSION_MUTATION_REFUSED,
        AppErrorCode.SESSION_DELETE_IN_USE,
        AppErrorCode.ARCHIVE_INCOMPATIBLE,
        AppErrorCode.SESSION_ARCHIVE_UNCONFIRMED,
        AppErrorCode.SESSION_ARCHIVE_REFUSED,
    )

@Composable
fun SessionArchiveErrorDialog(
    error: AppError,
    onDismiss: () -> Unit,
    onRefresh: () -> Unit,
) {
    val lang = LocalAppLanguage.current
    // Keyed on error, so the details panel collapses again whenever a different error is passed
    // in.
    var details by remember(error) { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                if (
                    error.code in setOf(
                        AppErrorCode.SESSION_MUTATION_UNCONFIRMED,
                        AppErrorCode.SESSION_MUTATION_REFUSED,
                        AppErrorCode.SESSION_DELETE_IN_USE,
                    )
                ) {
                    lang.localized("会话操作", "Session operation")
                } else {
                    // Any code outside the three session codes, including ones that
                    // isArchiveFailure rejects, gets this heading.
                    lang.localized("归档状态", "Archive state")
                }
            )
        },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 320.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                Text(error.localizedMessage(lang))
                TextButton(onClick = { details = !details }) { Text(lang.localized("查看详情", "View details")) }
                // Appears only after the toggle. The column's 320 dp cap and vertical scroll keep
                // a long diagnostic inside the dialog.
                if (details) Text(error.sanitizedDiagnostic())
            }
        },
        confirmButton = {
            TextButton(onClick = onRefresh) { Text(lang.localized("刷新状态", "Refresh state")) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(lang.localized("关闭", "Close")) }
        },
    )
}
