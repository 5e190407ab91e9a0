/*
 * Drives FeedbackReporter through prepare and then enqueue under Robolectric, and reads back the
 * JSON file written into the outbox directory under filesDir. In the first test a crash report
 * with a snapshot file becomes one outbox entry carrying the draft id, the trimmed description,
 * the context map and the base64 attachment. In the second, a report naming a file that does not
 * exist is refused and leaves no entry behind.
 */
package com.elderex.client.data.feedback

import android.content.Context
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import io.mivotor.feedback.MivoTorFeedback
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedbackReporterTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val outbox = File(context.filesDir, MivoTorFeedback.OUTBOX_DIRECTORY)

    @Test
    fun crashReportWithItsSnapshotLandsInTheOutbox() {
        // Emptying the outbox first lets listFiles().single() see only this test's entry.
        outbox.deleteRecursively()
        val raw = "java.lang.IllegalStateException: boom\n\tat a.B.c(B.kt:1)\n"
        // The snapshot writes the raw text into a file under feedback-attachments tagged crash;
        // the !! fails the test if none is made.
        val snapshot = FeedbackAttachments.snapshot(File(context.filesDir, "feedback-attachments"), "crash", raw)!!
        val reporter = FeedbackReporter(context)
        val prepared = reporter.prepare(
            FeedbackPrefill("Crash", trimCrashReport(raw), mapOf("entry" to "crash_screen"), listOf(snapshot)),
        )
        assertTrue(reporter.enqueue(prepared))

        val written = Json.parseToJsonElement(outbox.listFiles()!!.single().readText()).jsonObject
        assertEquals(prepared.clientDraftId, written["clientDraftId"]!!.jsonPrimitive.content)
        // A report this short is only trimmed, so the description equals raw.trim().
        assertEquals(raw.trim(), written["description"]!!.jsonPrimitive.content)
        assertEquals("crash_screen", written["context"]!!.jsonObject["entry"]!!.jsonPrimitive.content)
        val attachment = written["attachments"]!!.jsonArray.single().jsonObject
        // Decoding with NO_WRAP must give back the raw text exactly, trailing newline included.
        assertEquals(raw, String(Base64.decode(attachment["base64"]!!.jsonPrimitive.content, Base64.NO_WRAP)))
    }

    @Test
    fun aReportWhoseAttachmentIsGoneIsNotQueued() {
        val reporter = FeedbackReporter(context)
        val prepared = reporter.prepare(FeedbackPrefill("Crash", "x", attachments = listOf(File(context.cacheDir, "gone.txt"))))
        // enqueue reports false, and no file named after the draft id is written.
        assertFalse(reporter.enqueue(prepared))
        assertFalse(File(outbox, "${prepared.clientDraftId}.json").exists())
    }
}
