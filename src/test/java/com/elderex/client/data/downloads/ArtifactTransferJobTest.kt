/*
 * Runs a whole download through the app's transfer job after a first-start sign-in. The service
 * built by Robolectric carries the injected download manager, which uploads the bytes, enqueues
 * their download and schedules it; the test then finds the single pending job, starts it by hand
 * and waits until it reports finished. The completion notice's content intent then opens
 * ArtifactDownloadOpenActivity, which must hand on a view intent whose data reads back the
 * uploaded bytes.
 */
package com.elderex.client.data.downloads

import android.Manifest
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Intent
import com.elderex.client.ProgramHarness
import com.elderex.client.domain.ChatFile
import com.elderex.client.settle
import com.elderex.client.signInFromFirstStart
import com.elderex.client.stubs.AccountStandIn
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A scheduled download runs as a user-initiated transfer job in parallel ranges, and its completion notice opens the file. */
@RunWith(RobolectricTestRunner::class)
class ArtifactTransferJobTest {
    @get:Rule val program = ProgramHarness()
    /**
     * 1.5 MiB plus 7 bytes: six full 256 KiB windows and a 7-byte seventh, so with four ranges at
     * a time the download takes two batches, of four and of three.
     */
    private val bytes = Random(26).nextBytes(1536 * 1024 + 7)

    @Test
    fun aScheduledDownloadRunsAsAJobAndItsNoticeOpensTheFile() = runBlocking {
        val app = program.signInFromFirstStart("ada@example.org").application
        // A gateway that takes parallel ranges gets them batched, four windows of 256 KiB at a time.
        program.standIns.gateway.maxConcurrentRanges = 4
        val service = Robolectric.buildService(ArtifactTransferJobService::class.java).create().get()
        val manager = service.downloads
        val uploaded = manager.rest.uploadArtifact("notes.pdf", bytes.toRequestBody(), bytes.size.toLong())
        val file = ChatFile("f1", "notes.pdf", "application/pdf", bytes.size.toLong(), remotePath = uploaded.path)
        manager.schedule(manager.enqueue(file, AccountStandIn.DEVICE_ID))
        val job = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs
            .single { it.service.className == ArtifactTransferJobService::class.java.name }
        // The schedule must ask for a user-initiated job, not a plain background one.
        assertTrue(job.isUserInitiated)

        // Granted before the job starts, so that the completion notice can be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // onStartJob answering true tells the scheduler the work goes on after the call returns,
        // so the test waits for jobFinished below.
        assertTrue(service.onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0, false, false, true, null, null, null)))
        program.settle { shadowOf(service).isJobFinished }
        // A finished job that asks for no reschedule is one that completed rather than failing and
        // retrying.
        assertFalse(shadowOf(service).isRescheduleNeeded)

        val notice = shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications
            .single { it.contentIntent != null && it.extras.getString("android.title") == "notes.pdf" }
        val opener = Robolectric.buildActivity(ArtifactDownloadOpenActivity::class.java, shadowOf(notice.contentIntent).savedIntent).create()
        program.settle { opener.get().isFinishing }
        // The opener finishes itself after starting the viewer, so its next started activity is
        // the view intent checked below.
        val view = shadowOf(opener.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertArrayEquals(bytes, app.contentResolver.openInputStream(view.data!!)!!.use { it.readBytes() })
    }
}
