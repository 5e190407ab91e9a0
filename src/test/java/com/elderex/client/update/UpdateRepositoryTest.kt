/*
 * Tests UpdateRepository against a MockWebServer. The index is read from the address stored in the
 * "app_update" preferences and parsed, and a failed response throws. A download prepared by one
 * engine is seen by a repository built later, and that repository's pruning keeps the prepared
 * version's partial file but deletes an unrelated file in the engine directory.
 */
package com.elderex.client.update

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateRepositoryTest {
    private val server = MockWebServer()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * ignoreUnknownKeys lets parsing skip fields the models do not declare.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    @After
    fun stop() = server.shutdown()

    private fun repository(): UpdateRepository {
        val client = OkHttpClient()
        context.getSharedPreferences("app_update", Context.MODE_PRIVATE).edit()
            .putString(UpdateRepository.KEY_INDEX_URL, server.url("/android/index.json").toString()).commit()
        return UpdateRepository(context, json, client, UpdateDownloadEngine(context, client, json))
    }

    @Test
    fun indexIsFetchedFromTheConfiguredAddressAndParsed() = runBlocking {
        server.enqueue(MockResponse().setBody(
            """{"versions":[{"versionCode":7,"versionName":"1.7","downloadUrl":"http://127.0.0.1/a.apk",
               "sizeBytes":2048,"fileName":"a.apk","notes":"ignored"}],"channel":"stable"}""",
        ))
        val index = repository().fetch()
        // The request path is the stored address's path, so the preference decides the URL.
        assertEquals("/android/index.json", server.takeRequest().path)
        // The unknown notes and channel fields are dropped.
        assertEquals(listOf(UpdateVersion(7, "1.7", "http://127.0.0.1/a.apk", 2048L, "a.apk")), index.versions)
    }

    @Test
    fun aRejectedIndexIsAnError() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(503))
        // A 503 makes fetch throw.
        assertTrue(runCatching { repository().fetch() }.isFailure)
    }

    @Test
    fun aPreparedDownloadIsSeenByANewRepositoryAndPruningKeepsIt() = runBlocking {
        val engine = UpdateDownloadEngine(context, OkHttpClient(), json)
        val version = UpdateVersion(9, "1.9", server.url("/b.apk").toString(), 4096L, "b.apk")
        // prepare records the version as the engine's pending download.
        engine.prepare(version)
        // A partial file for this version and an unrelated stale APK, both placed in the engine
        // directory.
        val partial = updateDownloadPartial(engine.directory, version).apply { parentFile!!.mkdirs(); writeText("x") }
        val stale = java.io.File(engine.directory, "old.apk").apply { writeText("x") }

        val restored = repository()
        // A repository with its own engine returns the version prepared elsewhere, so the prepared
        // state is stored, not held in one engine's memory.
        assertEquals(version, restored.saved())
        assertEquals(UpdateDownloadStatus.WAITING, restored.query().status)
        // query reports the version's sizeBytes as the total.
        assertEquals(4096L, restored.query().total)
        // Even with an empty keep set, pruning keeps the prepared version's partial file and
        // deletes old.apk.
        restored.pruneDownloads(emptySet())
        assertTrue(partial.exists())
        assertTrue(!stale.exists())
        restored.cancel()
        // cancel clears the saved version.
        assertEquals(null, restored.saved())
    }
}
