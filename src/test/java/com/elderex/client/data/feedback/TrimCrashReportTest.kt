/*
 * Checks trimCrashReport: a short report only loses its surrounding whitespace, while a long one
 * stays within CRASH_REPORT_DESCRIPTION_LIMIT and is cut at a line end, followed by a newline and
 * an ellipsis.
 */
package com.elderex.client.data.feedback

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TrimCrashReportTest {
    @Test
    fun aShortReportStaysWhole() {
        assertEquals("boom\n\tat a", trimCrashReport("  boom\n\tat a\n"))
    }

    @Test
    fun aLongReportKeepsItsHeadCutAtALineEnd() {
        // Five hundred frame lines are joined with newlines.
        val raw = (0 until 500).joinToString("\n") { "\tat frame.number$it(File.kt:$it)" }
        val trimmed = trimCrashReport(raw)
        assertTrue(trimmed.length <= CRASH_REPORT_DESCRIPTION_LIMIT)
        assertTrue(trimmed.endsWith("\n…"))
        val kept = trimmed.removeSuffix("\n…")
        // Kept text plus a newline is a prefix of the trimmed raw text, so the cut falls on a line
        // boundary.
        assertTrue(raw.trim().startsWith(kept + "\n"))
    }
}
