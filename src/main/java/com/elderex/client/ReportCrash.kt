/*
 * Queues a crash report off the main thread, tells the user the outcome, and clears the stored
 * report on success.
 */
package com.elderex.client

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.elderex.client.data.diagnostics.CrashReporter
import com.elderex.client.ui.localization.localized
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reportCrash(activity: MainActivity, current: String, reportState: MutableState<String?>) {
    // File writing runs on the IO dispatcher; the toast then runs back on the caller's context.
    val queued = withContext(Dispatchers.IO) { queueCrashReport(activity, current) }
    Toast.makeText(
        activity,
        if (queued) {
            localized(activity.languages.current, "已加入上报队列，联网后自动提交。", "Queued. It will be sent once there's a network.")
        } else {
            localized(activity.languages.current, "上报失败，可改用分享。", "Couldn't queue the report. Share it instead.")
        },
        Toast.LENGTH_LONG,
    ).show()
    // Once queued, the stored crash report is no longer needed.
    if (queued) {
        CrashReporter.clear(activity)
        // Setting null drops the in-memory report alongside the stored one.
        reportState.value = null
    }
}
