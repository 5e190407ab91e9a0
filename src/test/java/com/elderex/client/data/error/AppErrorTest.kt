/*
 * Checks the error model from the outside: every AppErrorCode has its own wire value of the form
 * HR-LETTERS-three digits and parses back from it, and the AppError constructor's alternative
 * argument names fill the same fields. It also checks that secrets are masked in free text and in
 * the one-line diagnostic, and that the mapping helpers for downloads, new chats and video turn
 * built exceptions into the expected codes, retry flags and stages. Every test calls the
 * production functions directly, with no Android runtime.
 */
package com.elderex.client.data.error

import com.elderex.client.data.network.HermesApiException
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AppErrorTest {
    @Test
    fun everyCodeRoundTripsThroughItsUniqueWireValue() {
        // Turning the list into a set keeps its size only if no two codes share a wire value.
        val values = AppErrorCode.entries.map { it.value }
        assertEquals(values.size, values.toSet().size)
        AppErrorCode.entries.forEach {
            // The code's own value is the assertion message, so a failing match names the
            // offending code.
            assertTrue(it.value, Regex("HR-[A-Z]+-\\d{3}").matches(it.value))
            assertEquals(it, AppErrorCode.fromValue(it.value))
        }
        // An unknown value and null both come back as null rather than throwing.
        assertNull(AppErrorCode.fromValue("HR-NOPE-999"))
        assertNull(AppErrorCode.fromValue(null))
        // Values the servers and the tree's own literals use.
        assertEquals(AppErrorCode.CONNECTION_FAILED, AppErrorCode.fromValue("HR-CONN-002"))
        // These two values only have to resolve to some connection code; the test does not pin the
        // entry, and the !! turns a missing one into a failure.
        assertTrue(AppErrorCode.fromValue("HR-CONN-001")!!.value.startsWith("HR-CONN-"))
        assertTrue(AppErrorCode.fromValue("HR-CONN-006")!!.value.startsWith("HR-CONN-"))
        assertEquals(AppErrorCode.UPLOAD_BUSY, AppErrorCode.fromValue("HR-FILE-009"))
        // compact is a shorter form of the code; for this entry it is MSG-002.
        assertEquals("MSG-002", AppErrorCode.MESSAGE_OUTCOME_UNKNOWN.compact)
    }

    @Test
    fun everyNameForWhereAndDetailLandsInTheSameFields() {
        // Positional arguments here, then two sets of named aliases below; all three spellings
        // must give equal values.
        val plain = AppError(AppErrorCode.RPC_FAILED, true, "boom", "cron_load")
        assertEquals(plain, AppError(AppErrorCode.RPC_FAILED, retryable = true, message = "boom", context = "cron_load"))
        assertEquals(plain, AppError(AppErrorCode.RPC_FAILED, recoverable = true, diagnostic = "boom", operation = "cron_load"))
        // cause is yet another name that lands in stage.
        assertEquals("attach", AppError(AppErrorCode.VIDEO_NOTES_EXPORT, ready = true, cause = "attach").stage)
        // source is accepted as a named argument beside a positional retry flag of false.
        assertFalse(AppError(AppErrorCode.VIDEO_NOTES_INVALID, false, source = "x").retryable)
    }

    @Test
    fun secretsAreRedactedFromTextAndDiagnostics() {
        // Secrets sit in every shape the redactor must cover: query parameters, a Bearer header, a
        // quoted JSON field and a plain key=value pair.
        val text = "GET /api/files?path=a&token=abc123&key=k9 Authorization: Bearer eyJ.x.y " +
            "body {\"access_token\":\"t0k\"} password=hunter2"
        val redacted = redactSecrets(text)
        listOf("abc123", "k9", "eyJ.x.y", "t0k", "hunter2").forEach { assertFalse(it, it in redacted) }
        // A query parameter with a non-secret name survives, so masking goes by key name and not
        // by whole query string.
        assertTrue("path=a" in redacted)
        assertEquals("Bearer <redacted>", redactSecrets("Bearer abc.def"))

        // The diagnostic turns the newline into a space and masks the token value inside the
        // detail.
        val line = AppError(AppErrorCode.CONNECTION_FAILED, true, "url?token=s3cret\nnext", "connection_check")
            .sanitizedDiagnostic()
        // Layout is the code, then retryable=, then where= from the context, then detail=.
        assertEquals("HR-CONN-002 retryable=true where=connection_check detail=url?token=<redacted> next", line)
    }

    @Test
    fun downloadFailuresMapFromGatewayCodeStatusAndDisk() {
        // A 507 carrying the gateway code HR-FILE-014 maps to storage full.
        assertEquals(
            AppErrorCode.ARTIFACT_STORAGE_FULL,
            artifactDownloadError(HermesApiException(507, "storage full", errorCode = "HR-FILE-014")).code,
        )
        // A 413 maps to too large, and an IOException whose message contains ENOSPC maps to
        // storage full as well.
        assertEquals(AppErrorCode.ARTIFACT_TOO_LARGE, artifactDownloadError(HermesApiException(413, "big")).code)
        assertEquals(AppErrorCode.ARTIFACT_STORAGE_FULL, artifactDownloadError(IOException("write failed: ENOSPC")).code)
        // A 404 is not retryable, and the second argument becomes the stage.
        val lost = artifactDownloadError(HermesApiException(404, "gone"), "inline_preview")
        assertEquals(AppErrorCode.ARTIFACT_DOWNLOAD_FAILED, lost.code)
        assertFalse(lost.retryable)
        assertEquals("inline_preview", lost.stage)
        // A plain IO failure with no recognised cause stays retryable.
        assertTrue(artifactDownloadError(IOException("reset")).retryable)
    }

    @Test
    fun newChatAndVideoFailuresPickTheirCodes() {
        // Each of the two first-turn exception types gets its own outcome regardless of the Int
        // argument.
        assertEquals(AppErrorCode.UNSENT_ATTACHMENTS_LOST, FirstTurnAttachmentsMissing().newChatFailure(0).code)
        assertFalse(FirstTurnCreationUnconfirmed().newChatFailure(0).retryable)
        // A generic exception maps to CONNECTION_FAILED when the argument is 2 and to
        // MESSAGE_SEND_FAILED when it is 0.
        assertEquals(AppErrorCode.CONNECTION_FAILED, IllegalStateException("x").newChatFailure(2).code)
        assertEquals(AppErrorCode.MESSAGE_SEND_FAILED, IllegalStateException("x").newChatFailure(0).code)
        // The IOException is only the cause of the RuntimeException, so the mapping looks through
        // the cause chain.
        assertEquals(AppErrorCode.CONNECTION_FAILED, RuntimeException(IOException("eof")).videoPlaybackError().code)
        // With the flag true, an IO failure counts as a notes export error.
        assertEquals(AppErrorCode.VIDEO_NOTES_EXPORT, videoFeedbackError(IOException("io"), true).code)
        assertEquals(AppErrorCode.VIDEO_NOTES_INVALID, IllegalArgumentException("bad").videoFeedbackError().code)
        assertEquals(AppErrorCode.VIDEO_CACHE_FAILED, IOException("io").videoCacheError().code)
    }
}
