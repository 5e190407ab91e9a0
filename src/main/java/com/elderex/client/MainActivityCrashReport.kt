package com.elderex.client

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.elderex.client.data.diagnostics.CrashReporter
import com.elderex.client.ui.localization.localized
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Queue the crash report for delivery, clear it locally once it is queued, and toast the outcome.
 * The queueing runs on IO since it reads and writes files.
 */
internal suspend fun MainActivity.reportCrash(current: String, report: MutableState<String?>) {
    // queueCrashReport is not a suspend function and touches files, so it is moved off the main
    // thread here.
    val queued = withContext(Dispatchers.IO) { queueCrashReport(current) }
    Toast.makeText(
        this@reportCrash,
        if (queued) {
            localized(
                languages.current,
                "已加入上报队列，联网后自动提交。",
                "Queued. It will be sent once there's a network.",
            )
        } else {
            localized(
                languages.current,
                "上报失败，可改用分享。",
                "Couldn't queue the report. Share it instead.",
            )
        },
        Toast.LENGTH_LONG,
    ).show()
    // The stored report and its UI state are cleared only after a successful queue; on failure
    // both stay so the user can still share it.
    if (queued) {
        CrashReporter.clear(this@reportCrash)
        report.value = null
    }
}
