/*
 * Runs the update path against a live GatewayStandIn. An APK is published to its update source,
 * listed through the repository, downloaded by UpdateDownloadEngine in segmented ranges, then
 * checked by verify. Every repository the test builds shares one engine and client, so
 * engine.record reflects what repository().start queued. The index address each repository reads
 * is kept in the "app_update" preferences.
 */
package com.elderex.client.update

import android.content.Context
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.di.AppModule
import com.elderex.client.stubs.GatewayStandIn
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An update from the gateway stand-in's update source: listed, downloaded in parallel ranges, then verified. */
@RunWith(RobolectricTestRunner::class)
class UpdateDownloadTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val gateway = GatewayStandIn(log = {}).apply { start() }
    private val client = AppModule.provideUpdateHttpClient()
    private val json = AppModule.provideJson()
    private val engine = UpdateDownloadEngine(context, client, json)

    @After
    fun stop() = gateway.stop()

    private fun repository(): UpdateRepositoryContract {
        // The index address is stored before the repository is built, and commit writes it
        // synchronously.
        context.getSharedPreferences("app_update", Context.MODE_PRIVATE).edit()
            .putString(UpdateRepository.KEY_INDEX_URL, "${gateway.url}/updates/index.json").commit()
        return AppModule.provideUpdateRepository(context, json, client, engine)
    }

    /** Downloads the newest listed version as the update service does and returns it. */
    private suspend fun downloadLatest(code: Int, bytes: ByteArray): UpdateVersion {
        // Published under versionCode code, so the fetched index's latest entry must carry the
        // same code.
        publishUpdate(gateway, "app-$code.apk", code, "1.$code", bytes)
        val version = repository().fetch().latest!!.version
        assertEquals(code, version.versionCode)
        repository().start(version)
        // start only queues the version. engine.run with an empty callback then performs the
        // queued download on this thread, and the test expects it to return false.
        assertEquals(false, engine.run {})
        return version
    }

    @Test
    fun anUpdateIsDownloadedInParallelRangesToTheSameBytesAndVerified() = runBlocking {
        // A seeded, odd length of 3 MiB plus 17 bytes, so the run is repeatable and the segments
        // cannot all be equal.
        val apk = Random(2).nextBytes(3 * 1024 * 1024 + 17)
        val version = downloadLatest(2, apk)
        val record = engine.record.value!!
        assertEquals(UpdateDownloadStatus.COMPLETE, record.status)
        // One segment per connection, and each is fully downloaded.
        assertEquals(UPDATE_DOWNLOAD_CONNECTIONS, record.segments.size)
        assertTrue(record.segments.all { it.complete })

        // The host has no package parser: it is told what the platform reads from this APK.
        val target = updateDownloadTarget(engine.directory, version)
        // The registered package name matches this app and the version code 2 matches the listed
        // version.
        shadowOf(context.packageManager).setPackageArchiveInfo(
            target.path, PackageInfo().apply { packageName = context.packageName; longVersionCode = 2 },
        )
        // The verified file equals the published bytes, so the parallel ranges joined without gaps
        // or overlap.
        assertArrayEquals(apk, repository().verify(version).readBytes())
    }

    @Test
    fun aCorruptUpdateIsRefusedAndDeleted() = runBlocking {
        // Unlike the test above, no archive info is registered for this file, so verify has
        // nothing to match.
        val version = downloadLatest(3, Random(3).nextBytes(64 * 1024))
        val target = updateDownloadTarget(engine.directory, version)
        assertTrue(target.isFile)
        // verify throws UpdateDownloadFailure and removes the target file.
        assertTrue(runCatching { repository().verify(version) }.exceptionOrNull() is UpdateDownloadFailure)
        assertFalse(target.exists())
    }
}

/** Publishes [bytes] as an APK to the stand-in's update source, the way a build is published to the update server. */
internal fun publishUpdate(gateway: GatewayStandIn, fileName: String, code: Int, name: String, bytes: ByteArray) {
    // versionCode and versionName travel as query parameters, and the APK bytes are the PUT body.
    val request = Request.Builder().url("${gateway.url}/updates/$fileName?versionCode=$code&versionName=$name")
        .put(bytes.toRequestBody()).build()
    OkHttpClient().newCall(request).execute().use { check(it.isSuccessful) { "publish refused: ${it.code}" } }
}
