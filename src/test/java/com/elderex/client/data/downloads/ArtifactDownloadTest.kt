package com.elderex.client.data.downloads

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.network.StandIns
import com.elderex.client.domain.ChatFile
import com.elderex.client.stubs.AccountStandIn
import com.elderex.client.ui.localization.AppLanguage
import java.time.Duration
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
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

/** A managed attachment download against the gateway stand-in, range by range, through a pause and a changed source. */
@RunWith(RobolectricTestRunner::class)
class ArtifactDownloadTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val standIns = StandIns(context)
    private val device = AccountStandIn.DEVICE_ID
    /**
     * Five times 256 KiB plus 123 bytes, so the length is not a whole number of 256 KiB blocks;
     * the fixed seed gives the same bytes on every run.
     */
    private val bytes = Random(18).nextBytes(5 * 256 * 1024 + 123)

    @After
    fun stop() = standIns.close()

    /** Uploads [bytes], queues its download and pauses it once the first range has landed, as the notice's Pause does. */
    private suspend fun pausedDownload(manager: ArtifactDownloadManager): ChatFile {
        val uploaded = standIns.rest.uploadArtifact("trace.bin", bytes.toRequestBody(), bytes.size.toLong())
        val file = ChatFile("f1", "trace.bin", "application/octet-stream", bytes.size.toLong(), remotePath = uploaded.path)
        val id = manager.enqueue(file, device).id
        // runCatching discards whatever runTask ends with once the task is paused, so the test
        // goes on from the task's saved state alone.
        runCatching {
            // The callback sees each task update; the status check keeps pause from being asked
            // twice. The loop below polls until the tasks flow shows PAUSED, so runTask's next
            // step finds the task paused.
            manager.runTask(id) { task ->
                if (task.status == ArtifactDownloadStatus.RUNNING && task.downloaded > 0 && manager.tasks.value.single().status != ArtifactDownloadStatus.PAUSED) {
                    manager.pause(id)
                    while (manager.tasks.value.single().status != ArtifactDownloadStatus.PAUSED) Thread.sleep(5)
                }
            }
        }
        return file
    }

    @Test
    fun aPausedDownloadResumesFromItsRangesToTheSameBytes() = runBlocking {
        val manager = ArtifactDownloadManager(context, standIns.rest)
        val file = pausedDownload(manager)
        val paused = manager.tasks.value.single()
        assertEquals(ArtifactDownloadStatus.PAUSED, paused.status)
        assertTrue(paused.downloaded in 1 until bytes.size)

        // Downloading it again goes on from the kept bytes.
        assertEquals(paused.downloaded, manager.enqueue(file, device).downloaded)
        assertEquals(false, manager.runTask(paused.id) {})
        val done = manager.tasks.value.single()
        assertEquals(ArtifactDownloadStatus.COMPLETE, done.status)
        assertArrayEquals(bytes, manager.completedFile(done)!!.readBytes())
    }

    @Test
    fun aFileChangedOnTheServerRestartsTheDownloadWithItsErrorCode() = runBlocking {
        val manager = ArtifactDownloadManager(context, standIns.rest)
        val file = pausedDownload(manager)
        // Reversed bytes keep the length but change the content, so the file's size alone does not
        // reveal the change.
        val changed = bytes.reversedArray()
        standIns.gateway.rewriteFile(file.remotePath!!, changed)

        val id = manager.enqueue(file, device).id
        assertEquals(true, manager.runTask(id) {})
        val failed = manager.tasks.value.single()
        // The failure drops the kept bytes: downloaded falls back to 0 along with the
        // ARTIFACT_CHANGED code.
        assertEquals(AppErrorCode.ARTIFACT_CHANGED.value, failed.errorCode)
        assertEquals(0L, failed.downloaded)

        // The retry the transfer job asks for starts over on the new bytes.
        assertEquals(false, manager.runTask(id) {})
        assertArrayEquals(changed, manager.completedFile(manager.tasks.value.single())!!.readBytes())
    }

    @Test
    fun theNoticesCancelDropsAPausedDownloadAndItsBytes() = runBlocking {
        val manager = ArtifactDownloadManager(context, standIns.rest)
        pausedDownload(manager)
        val task = manager.tasks.value.single()
        val cancel = downloadNotification(context, task, AppLanguage.EN).actions.single { it.title == "Cancel" }
        val sent = shadowOf(cancel.actionIntent).savedIntent
        assertEquals(ArtifactDownloadActionReceiver::class.java.name, sent.component!!.className)

        // The graph's manager never saw this task: the receiver gets the test's once a first delivery has injected it.
        val receiver = ArtifactDownloadActionReceiver().apply { onReceive(context, Intent()); downloads = manager }
        context.registerReceiver(receiver, IntentFilter(sent.action), Context.RECEIVER_NOT_EXPORTED)
        // With the component cleared the broadcast is delivered by action, so it reaches the
        // receiver registered above, which holds the test's manager.
        context.sendBroadcast(Intent(sent).setComponent(null))
        val deadline = System.currentTimeMillis() + 10_000
        // The main looper is idled in 20 ms steps until the partial file is gone or ten seconds
        // pass; the asserts below tell which happened.
        while (manager.partial(task).exists() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertEquals(ArtifactDownloadStatus.CANCELLED, manager.tasks.value.single().status)
        assertFalse(manager.partial(task).exists())
    }
}
