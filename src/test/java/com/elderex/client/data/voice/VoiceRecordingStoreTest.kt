/*
 * Checks VoiceRecordingStore. A recording begun, appended to and sealed through one instance is
 * loaded with its size and completion by another over the app's storage. With its own root
 * directory and clock, the store's handoff keeps only the text, and entries older than
 * RETENTION_MS are purged.
 */
package com.elderex.client.data.voice

import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VoiceRecordingStoreTest {
    @Test
    fun recordingIsWrittenSealedAndLoadedByANewStore() {
        val store = VoiceRecordingStore(ApplicationProvider.getApplicationContext<android.content.Context>())
        // Cleared first, so recordings from earlier tests are not listed; this instance is used
        // again at the end, where listing through it fails.
        store.clear()
        val fresh = VoiceRecordingStore(ApplicationProvider.getApplicationContext<android.content.Context>())
        val scope = VoiceRecordingStore.scope(listOf("profile", "session"))
        val record = fresh.begin(scope)
        // A second begin in the same scope fails while the first recording is still open.
        assertTrue(runCatching { fresh.begin(scope) }.isFailure)
        fresh.append(record.id, ByteArray(8))
        // Before seal, the recording is listed as active.
        assertTrue(fresh.list(scope).single().active)
        fresh.seal(record.id, complete = true, limited = false)
        val loaded = VoiceRecordingStore(ApplicationProvider.getApplicationContext<android.content.Context>()).load(record.id)
        assertEquals(8L, loaded.bytes)
        assertTrue(loaded.complete)
        assertTrue(runCatching { store.list(scope) }.isFailure)
    }

    @Test
    fun expiredRecordingsArePurgedAndHandoffKeepsTextOnly() {
        val root = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "voice-test")
        var now = 1_000L
        // The clock reads now, so the test moves the store's time by changing that variable.
        val store = VoiceRecordingStore(root) { now }
        val old = store.begin("s")
        store.seal(old.id, complete = true, limited = false)
        val text = store.handoff(old.id, "spoken words")
        assertEquals("spoken words", store.list("s").single().text)
        // After handoff the entry keeps its text and has no audio file.
        assertFalse(store.audio(text.id).exists())
        // Advancing by exactly RETENTION_MS is enough for list to purge the entry.
        now += VoiceRecordingStore.RETENTION_MS
        assertEquals(emptyList<VoiceRecording>(), store.list("s"))
    }
}
