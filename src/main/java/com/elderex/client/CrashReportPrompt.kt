/*
 * Shows a dialog for a crash report stored by the last run, letting the user upload it or drop it.
 * The report is read once into remembered state. Both ways of dismissing clear the stored report
 * and null that state, which removes the dialog. The Report button passes the report and the state
 * holder to MainActivity.reportCrash.
 */
package com.elderex.client

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.elderex.client.data.diagnostics.CrashReporter
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import kotlinx.coroutines.launch

/** Offers to report the crash that ended the last run; dismissing it drops the stored report. */
@Composable
internal fun CrashReportPrompt(activity: MainActivity) {
    // remember limits the storage read to the first composition, and later recompositions reuse
    // the held value.
    val report = remember { mutableStateOf(CrashReporter.pendingReport(activity)) }
    // With no pending report, or once the state has been set to null, nothing is drawn.
    val current = report.value ?: return
    val language = LocalAppLanguage.current
    val scope = rememberCoroutineScope()
    val dismiss = {
        CrashReporter.clear(activity)
        report.value = null
    }
    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text(localized(language, "上次运行时应用崩溃了", "The app crashed last time")) },
        confirmButton = {
            TextButton(onClick = { scope.launch { activity.reportCrash(current, report) } }) {
                Text(localized(language, "上报", "Report"))
            }
        },
        dismissButton = { TextButton(onClick = dismiss) { Text(localized(language, "忽略", "Dismiss")) } },
    )
}
