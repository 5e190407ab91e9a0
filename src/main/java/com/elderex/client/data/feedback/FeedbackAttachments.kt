package com.elderex.client.data.feedback

import java.io.File
import java.io.IOException

/** Copies of texts attached to feedback, so the report can still be sent after the original is cleared. */
object FeedbackAttachments {
    /** Older snapshots of one scope beyond this count are deleted; each is only needed until its report is queued. */
    private const val KEEP_PER_SCOPE = 3

    /** Writes [raw] to a new file of [scope] under [directory]; null when it can't be written, so the report goes without it. */
    fun snapshot(directory: File, scope: String, raw: String): File? = try {
        directory.mkdirs()
        val file = File(directory, "$scope-${System.currentTimeMillis()}.txt")
        file.writeText(raw)
        directory.listFiles { candidate -> candidate.name.startsWith("$scope-") }
            ?.sortedByDescending { it.name.removePrefix("$scope-").substringBefore('.').toLongOrNull() ?: 0L }
            ?.drop(KEEP_PER_SCOPE)
            ?.forEach { it.delete() }
        file
    } catch (error: IOException) {
        null
    }
}

/** Longest crash text that goes into a report's description; the full text travels as the snapshot. */
internal const val CRASH_REPORT_DESCRIPTION_LIMIT = 4_000

/**
 * The head of a crash report, which holds the exception and the top frames, cut at a line end
 * within [CRASH_REPORT_DESCRIPTION_LIMIT] and marked as cut.
 */
fun trimCrashReport(raw: String): String {
    val text = raw.trim()
    if (text.length <= CRASH_REPORT_DESCRIPTION_LIMIT) return text
    val head = text.take(CRASH_REPORT_DESCRIPTION_LIMIT - 2)
    val lineEnd = head.lastIndexOf('\n')
    return (if (lineEnd > 0) head.substring(0, lineEnd) else head) + "\n…"
}
