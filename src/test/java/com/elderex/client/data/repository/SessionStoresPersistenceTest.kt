/*
 * Checks that pins, drafts, session-phase records, transcript windows and read tokens persist
 * across store instances. Each test writes through one instance and reads through a newly built
 * one over the same application context, so a value kept only in an instance's memory would fail.
 * The phase tests also fix the JSON codec's rules: text that does not parse, a record with "v" 2
 * and blank session ids all drop out, on decode and on encode. The transcript test checks the
 * files directory itself, and the last test ties the read token to the pin token.
 */
package com.elderex.client.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each store's DataStore is one per process, so every test uses tokens of its own. */
@RunWith(RobolectricTestRunner::class)
class SessionStoresPersistenceTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    fun pinSurvivesANewStoreAndTogglesOff() = runBlocking {
        val token = PinStore.token("work", "pin-1", deviceId = "d")
        // toggle returns the new state, true when the token was absent and is now pinned.
        assertTrue(PinStore(context).toggle(token))
        // Read through yet another instance, so the pin has to come from storage.
        assertTrue(token in PinStore(context).pinned.first())
        assertFalse(PinStore(context).toggle(token))
        assertFalse(token in PinStore(context).pinned.first())
    }

    @Test
    fun draftSurvivesANewStoreAndStaysWithItsOwner() = runBlocking {
        DraftStore(context).forOwner("acct").save("draft-1", "half a thought", now = 5)
        assertEquals("half a thought", DraftStore(context, "acct").read("draft-1"))
        // The same draft id under owner "other" reads null: drafts are kept per owner, and
        // forOwner and the two-argument constructor must reach the same owner.
        assertNull(DraftStore(context, "other").read("draft-1"))
        DraftStore(context, "acct").clear("draft-1")
        assertNull(DraftStore(context, "acct").read("draft-1"))
    }

    @Test
    fun phaseRecordsRoundTripThroughANewStore() = runBlocking {
        // One record fills every field, including a clarification with one question and two
        // options, and the other sets only its id and phase, so both full and default fields must
        // round-trip.
        val records = listOf(
            SessionPhaseRecord(
                sessionId = "s1", profile = "work", deviceId = "d", phase = "WAITING_CLARIFICATION",
                occurredAt = 10, runStartedAt = 7, todoDone = 1, todoTotal = 3,
                clarify = PersistedClarify("r1", listOf(PersistedQuestion("q", "Which?", listOf("a", "b")))),
            ),
            SessionPhaseRecord(sessionId = "s2", phase = "IDLE"),
        )
        SessionPhaseStore(context).write(records)
        // Passing requires the records, nested questions included, to compare equal by value after
        // the read.
        assertEquals(records, SessionPhaseStore(context).read())
        SessionPhaseStore(context).clear()
        // After clear, read gives an empty list, not null.
        assertEquals(emptyList<SessionPhaseRecord>(), SessionPhaseStore(context).read())
    }

    @Test
    fun phaseDecodeDropsNewerVersionsBlankIdsAndGarbage() {
        // Malformed JSON decodes to an empty list instead of throwing.
        assertEquals(emptyList<SessionPhaseRecord>(), decodePhaseRecords("{oops"))
        val raw = """[{"v":1,"sessionId":"a","phase":"THINKING","extra":1},{"v":2,"sessionId":"b"},{"v":1,"sessionId":""}]"""
        // Only "a" survives: the unknown "extra" field is tolerated, while the "v" 2 record and
        // the empty id are dropped.
        assertEquals(listOf("a"), decodePhaseRecords(raw).map { it.sessionId })
        // Encoding skips a record whose id is only whitespace, giving an empty JSON array.
        assertEquals("[]", encodePhaseRecords(listOf(SessionPhaseRecord(sessionId = " "))))
    }

    @Test
    fun transcriptWindowIsReplacedWholeWithNoTemporaryLeft() = runBlocking {
        val store = TranscriptStore(context)
        store.write("work/s1#window-0", "first")
        // The second write under the same key must replace the first whole.
        store.write("work/s1#window-0", "second")
        store.write("work/s2#window-0", "other")
        // Two files for three writes means one file per key, and every name ending in .json means
        // the replacing write left no temporary file; contents are compared as a set because
        // listFiles gives no fixed order.
        val files = java.io.File(context.filesDir, "transcripts").listFiles()!!.toList()
        assertEquals(2, files.size)
        assertTrue(files.all { it.name.endsWith(".json") })
        assertEquals(setOf("second", "other"), files.map { it.readText() }.toSet())
    }

    @Test
    fun readTokenMatchesThePinTokenOfTheSameSession() {
        // With no profile the read token is built from the device id and session, in exactly this
        // form.
        assertEquals("device:3:dev/default/s", SessionReadStore.token(null, "s", "dev"))
        // With a profile and no device id, the read token equals PinStore's token for the same
        // profile and session.
        assertEquals(PinStore.token("p", "s"), SessionReadStore.token("p", "s", null))
    }
}
