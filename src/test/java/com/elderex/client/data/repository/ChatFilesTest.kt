package com.elderex.client.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.auth.AccountConnection
import com.elderex.client.data.auth.AccountDeviceRouteMode
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountSessionStore
import com.elderex.client.data.auth.EncryptedCredentialStore
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.RoutedRestRecoverySignal
import com.elderex.client.data.sync.SqliteModelPreferenceCacheStore
import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sent and downloaded files and images are kept on the device and not fetched twice. */
@RunWith(RobolectricTestRunner::class)
class ChatFilesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = MockWebServer().apply { start() }
    private val rest = HermesRestApi(OkHttpClient(), OkHttpClient(), Json { ignoreUnknownKeys = true }, { device ->
        AccountConnection(server.url("/").toString(), "tok", device ?: "dev", AccountDeviceRouteMode.EXPLICIT_DEVICE, "acc")
    }, RoutedRestRecoverySignal())
    private val accounts = AccountSessionManager(
        context, AccountSessionStore(EncryptedCredentialStore(context)), AccountApi(OkHttpClient(), Json),
        { error("push is not used here") }, SqliteModelPreferenceCacheStore(context, "files-test.db"),
    )

    private fun files() = ChatFileRepository(context, rest, accounts)

    @After
    fun stop() = server.shutdown()

    @Test
    fun aSentFileIsFoundAgainByANewRepositoryWithoutADownload() = runBlocking {
        val staged = File(context.cacheDir, "shared-attachments/notes.txt").apply { parentFile!!.mkdirs(); writeText("sent text") }
        val local = files().adoptSent(staged, "/uploads/notes.txt", "notes.txt", "dev")!!
        val sent = ChatFile("a1", "notes.txt", "text/plain", 9, local, "/uploads/notes.txt")
        files().rememberSent(sent, "[notes.txt]", "s1", "default", "dev")
        staged.delete()

        val found = files().cachedCopy(sent.copy(localPath = null), "dev")
        assertEquals("sent text", found!!.readText())
        assertNull(files().cachedCopy(sent.copy(localPath = null), "other-device"))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun aDownloadGoesThroughTheDeviceRouteAndIsCachedAfterwards() = runBlocking {
        server.enqueue(MockResponse().setBody("report body"))
        val file = ChatFile("f1", "report.pdf", remotePath = "/out/report.pdf")

        assertEquals("report body", files().download(file, "dev").readText())
        assertEquals("/v2/devices/dev/files?path=%2Fout%2Freport.pdf", server.takeRequest().path)
        assertEquals("report body", files().cachedCopy(file, "dev")!!.readText())
    }

    @Test
    fun anOriginalImageIsDownloadedOnceAndAnOutgoingOneIsCachedLocally() = runBlocking {
        server.enqueue(MockResponse().setBody("png bytes"))
        val media = ChatMediaRepository(context, rest)
        val image = ChatImage("i1", "image/png", remotePath = "/img/a.png")

        val first = media.requiredOriginal(image)
        val again = ChatMediaRepository(context, rest).requiredOriginal(image)
        assertEquals(first.localPath, again.localPath)
        assertEquals("png bytes", media.requireLocalImage(again).readText())
        assertEquals(1, server.requestCount)

        val outgoing = media.cacheOutgoing("o1", byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A), "image/png")
        assertEquals(true, outgoing.localPath!!.endsWith(".png"))
        assertEquals(8L, File(outgoing.localPath!!).length())
    }
}
