/*
 * Turns a crash report into queued feedback: it makes an attachment copy, builds a prefilled
 * entry, then hands it to the reporter's queue.
 */
package com.elderex.client

import com.elderex.client.data.feedback.FeedbackAttachments
import com.elderex.client.data.feedback.FeedbackPrefill
import com.elderex.client.data.feedback.trimCrashReport
import com.elderex.client.ui.localization.localized
import java.io.File

/** Queue the captured crash report and return whether it was actually queued. */
fun queueCrashReport(activity: MainActivity, current: String): Boolean {
    // The attachment keeps the full report; the diagnostics below carry only the trimmed text.
    val attachment = FeedbackAttachments.snapshot(
        File(activity.filesDir, "feedback-attachments"), "crash", current,
    )
    // The result of enqueue is returned unchanged; reportCrash clears the stored report only when
    // it is true.
    return activity.feedbackReporter.enqueue(
        activity.feedbackReporter.prepare(
            FeedbackPrefill(
                message = localized(activity.languages.current, "崩溃", "Crash"),
                diagnostics = trimCrashReport(current),
                source = mapOf("entry" to "crash_screen"),
                attachments = listOfNotNull(attachment),
            ),
        ),
    )
}
