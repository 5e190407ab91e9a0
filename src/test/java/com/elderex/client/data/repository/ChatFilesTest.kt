/*
 * Checks that ChatFileRepository and ChatMediaRepository keep sent, downloaded and outgoing files
 * on the device. The StandIns helper supplies the REST API, the sessions and a gateway. Content is
 * first uploaded through uploadArtifact. Later reads are made after standIns.gateway.stop() and by
 * fresh repository instances, so they must be answered from copies kept on disk. The copies are
 * scoped: a different device id or profile does not find them.
 */
package com.elderex.client.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.network.StandIns
import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import com.elderex.client.stubs.AccountStandIn
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sent, uploaded and downloaded files and images are kept on the device and not fetched twice. */
@RunWith(RobolectricTestRunner::class)
class ChatFilesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val standIns = StandIns(context)
    private val device = AccountStandIn.DEVICE_ID

    private fun files() = ChatFileRepository(context, standIns.rest, standIns.sessions)

    /**
     * Uploads the given bytes with their byte count as the length and returns the remote record,
     * with path, name and size.
     */
    private suspend fun upload(name: String, bytes: ByteArray) = standIns.rest.uploadArtifact(name, bytes.toRequestBody(), bytes.size.toLong())

    @After
    fun stop() = standIns.close()

    @Test
    fun aSentFileIsFoundAgainByANewRepositoryWithoutADownload() = runBlocking {
        // Creates the parent directory before writing the staged attachment.
        val staged = File(context.cacheDir, "shared-attachments/notes.txt").apply { parentFile!!.mkdirs(); writeText("sent text") }
        val uploaded = upload("notes.txt", staged.readBytes())
        // adoptSent returns the local path that the sent file is kept under. The test asserts it
        // is non-null.
        val local = files().adoptSent(staged, uploaded.path, uploaded.name, device)!!
        val sent = ChatFile("a1", "notes.txt", "text/plain", uploaded.size, local, uploaded.path)
        files().rememberSent(sent, "[notes.txt]", "s1", "default", device)
        // Deleting the staged file shows that the kept copy is separate from it.
        staged.delete()
        standIns.gateway.stop()

        // localPath is cleared, so the copy must be found from the remembered record. A lookup for
        // another device returns null.
        assertEquals("sent text", files().cachedCopy(sent.copy(localPath = null), device)!!.readText())
        assertNull(files().cachedCopy(sent.copy(localPath = null), "other-device"))
    }

    @Test
    fun anUploadedFileIsDownloadedThroughTheDeviceRouteAndCachedAfterwards() = runBlocking {
        val uploaded = upload("report.txt", "report body".toByteArray())
        val file = ChatFile("f1", "report.txt", remotePath = uploaded.path)

        // The first read downloads through the device route. After the gateway stops, cachedCopy
        // still returns the same text.
        assertEquals("report body", files().download(file, device).readText())
        standIns.gateway.stop()
        assertEquals("report body", files().cachedCopy(file, device)!!.readText())
    }

    @Test
    fun anOriginalImageIsDownloadedOnceAndAnOutgoingOneIsCachedLocally() = runBlocking {
        // Eight arbitrary bytes, later compared byte for byte.
        val png = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)
        val media = ChatMediaRepository(context, standIns.rest)
        val image = ChatImage("i1", "image/png", remotePath = upload("a.png", png).path)

        val first = media.requiredOriginal(image, "default")
        standIns.gateway.stop()
        // A new repository instance resolves the same local path, so the original is found on disk
        // rather than in memory.
        val again = ChatMediaRepository(context, standIns.rest).requiredOriginal(image, "default")
        assertEquals(first.localPath, again.localPath)
        // Another profile's file at the same path is not the cached one.
        assertEquals(true, runCatching { media.requiredOriginal(image, "work") }.isFailure)
        // The kept image returns exactly the bytes that were uploaded.
        assertEquals(png.toList(), media.requireLocalImage(again).readBytes().toList())

        // An outgoing image is stored locally under a file name ending in .png, given the
        // image/png type, and keeps all 8 bytes.
        val outgoing = media.cacheOutgoing("o1", png, "image/png")
        assertEquals(true, outgoing.localPath!!.endsWith(".png"))
        assertEquals(8L, File(outgoing.localPath!!).length())
    }
}
