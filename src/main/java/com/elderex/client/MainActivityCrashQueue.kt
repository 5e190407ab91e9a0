package com.elderex.client

import com.elderex.client.data.feedback.FeedbackAttachments
import com.elderex.client.data.feedback.FeedbackPrefill
import com.elderex.client.data.feedback.trimCrashReport
import com.elderex.client.ui.localization.localized
import java.io.File

/**
 * The crash-screen report path: snapshots the report into the feedback attachments directory and
 * puts a prepared crash report into the feedback reporter's queue.
 *
 * Returns `true` if the report was queued.
 */
internal fun MainActivity.queueCrashReport(current: String): Boolean {
    // The snapshot may be null; listOfNotNull then sends the report with no attachment instead of
    // failing.
    val snapshot = FeedbackAttachments.snapshot(
        directory = File(filesDir, "feedback-attachments"),
        // Crash reports are grouped under their own scope.
        scope = "crash",
        raw = current,
    )
    val prepared = feedbackReporter.prepare(
        FeedbackPrefill(
            entry = localized(languages.current, "崩溃", "Crash"),
            description = trimCrashReport(current),
            appContext = mapOf("entry" to "crash_screen"),
            attachments = listOfNotNull(snapshot),
        ),
    )
    // The return value decides whether the caller clears the local crash report, so a false result
    // keeps it for another try.
    return feedbackReporter.enqueue(prepared)
}
