/*
 * Checks that tasks put into one ArtifactDownloadStore are read back by a second store over the
 * same context, and that a later put with the same id replaces the earlier entry.
 */
package com.elderex.client.data.downloads

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArtifactDownloadStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun tasksSurviveANewStoreAndLiveProgressIsNotSaved() {
        val first = ArtifactDownloadTask("a", "owner", "dev", "/x.pdf", "x.pdf", "application/pdf", downloaded = 10, bytes = 99)
        ArtifactDownloadStore(context).apply {
            put(first)
            put(ArtifactDownloadTask("b", "owner", null, "/y.mp4", "y.mp4", null))
            // Same id "a" as the first put, so the reload holds two tasks and "a" comes back
            // PAUSED.
            put(first.copy(status = ArtifactDownloadStatus.PAUSED))
        }

        val reloaded = ArtifactDownloadStore(context).all().associateBy { it.id }

        assertEquals(setOf("a", "b"), reloaded.keys)
        assertEquals(ArtifactDownloadStatus.PAUSED, reloaded.getValue("a").status)
        assertEquals(10L, reloaded.getValue("a").downloaded)
        // The task was put with bytes = 99 but reloads with null, while its downloaded count of 10
        // survives.
        assertEquals(null, reloaded.getValue("a").bytes)
    }
}
