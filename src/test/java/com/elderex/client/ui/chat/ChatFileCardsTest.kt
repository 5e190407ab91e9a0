package com.elderex.client.ui.chat

import android.Manifest
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elderex.client.MainActivity
import com.elderex.client.ProgramHarness
import com.elderex.client.data.downloads.ArtifactTransferJobService
import com.elderex.client.seedChat
import com.elderex.client.settle
import com.elderex.client.signInTheApp
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Files the agent delivers in a reply: their cards in the chat and the conversation's artifacts sheet. */
@RunWith(RobolectricTestRunner::class)
class ChatFileCardsTest {
    @get:Rule val program = ProgramHarness()
    private val compose get() = program.compose

    /**
     * A substring match, so the text also counts when it sits inside a longer string.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** The agent holds [files]; a prompt naming them gets a reply that delivers them; the chat opens from the sessions list. */
    private fun openChatDelivering(vararg files: Pair<String, ByteArray>): MainActivity {
        files.forEach { (path, bytes) -> program.standIns.gateway.rewriteFile(path, bytes) }
        // Joins the paths with spaces; two files give "send /w/a/notes.txt /w/b/notes.txt".
        val prompt = "send " + files.joinToString(" ") { it.first }
        program.seedChat(prompt)
        lateinit var activity: MainActivity
        // Keeps a reference to the launched MainActivity for the intent and job checks later.
        program.launch().onActivity { activity = it }
        program.settle { shown(prompt) }
        compose.onNodeWithText(prompt).performClick()
        // Returns only once "You wrote" is on screen in the opened chat.
        program.settle { shown("You wrote") }
        return activity
    }

    @Test
    fun aFileCardDownloadsTheFileToTheSameBytesAndOpensIt() {
        // A fixed seed gives the same bytes on every run. The size is 3 × 262,144 + 11 = 786,443
        // bytes, which is not a whole multiple of 256 KiB.
        val bytes = Random(15).nextBytes(3 * 256 * 1024 + 11)
        val activity = openChatDelivering("/workspace/default/out/report.pdf" to bytes)
        program.settle { compose.onAllNodesWithContentDescription("Download").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Download").performClick()

        // The card's download is the managed one: a user-initiated transfer job, run here as the system would.
        val app = activity.application
        program.settle { app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.isNotEmpty() }
        // single() requires exactly one pending job: the one the card's Download scheduled.
        val job = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single()
        // Granted before the service starts the job.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(ArtifactTransferJobService::class.java).create()
        // Builds job parameters that carry the pending job's id and extras, then starts the
        // service's job with them directly instead of leaving it to the scheduler.
        service.get().onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0, false, false, true, null, null, null))
        program.settle { shown("Downloaded") }
        service.destroy()

        compose.onNodeWithText("report.pdf").performClick()
        program.settle { shadowOf(activity).peekNextStartedActivity() != null }
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Read back through the intent's URI, the file must equal the generated bytes exactly.
        assertArrayEquals(bytes, app.contentResolver.openInputStream(view.data!!)!!.use { it.readBytes() })
    }

    @Test
    fun theArtifactsSheetListsTheConversationsFilesUnderUniqueNames() {
        // Two files share the name notes.txt but sit in different folders.
        openChatDelivering("/w/a/notes.txt" to "a".toByteArray(), "/w/b/notes.txt" to "b".toByteArray())
        compose.onNodeWithContentDescription("Artifacts").performClick()
        // The second one is shown with "(2)" before its extension.
        program.settle { shown("notes (2).txt") }
        // Both files are listed, each with its own View context action.
        assertEquals(2, compose.onAllNodesWithText("View context").fetchSemanticsNodes().size)
    }
}
