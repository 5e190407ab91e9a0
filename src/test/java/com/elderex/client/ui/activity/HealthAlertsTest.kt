package com.elderex.client.ui.activity

import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.network.StandIns
import com.elderex.client.data.repository.ToolsRepository
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HealthAlertsTest {
    /**
     * A job undelivered to a down channel is folded into that channel's row; a failed and an overdue
     * job stand alone; a paused job and one on a channel that is up raise nothing.
     */
    @Test
    fun cronJobsAndChannelsFromTheGatewayMergeIntoTheBoard() = StandIns(ApplicationProvider.getApplicationContext()).use { stand ->
        val now = Instant.now()
        // Builds one job record. By default a job is enabled and due an hour after now, so only
        // its status can flag it.
        fun job(id: String, status: String?, deliver: String? = null, enabled: Boolean = true, next: Instant = now.plusSeconds(3600)) =
            buildJsonObject {
                put("id", id); put("name", "Job $id"); put("enabled", enabled); put("last_status", status)
                put("deliver", deliver); put("next_run_at", next.toString())
            }
        with(stand.gateway.health) {
            putCronJob("default", job("failed", "error"))
            // deliver differs from the failed platform's id in case and has a trailing space. The
            // job is still counted under that platform's row rather than standing alone.
            putCronJob("default", job("lost", "undelivered", deliver = "Telegram "))
            // The status is ok, but the next run is an hour before now, so the only thing that can
            // flag this job is being overdue.
            putCronJob("default", job("late", "ok", next = now.minusSeconds(3600)))
            // Disabled, so its error raises nothing.
            putCronJob("default", job("paused", "error", enabled = false))
            // Its channel is connected, so it is not folded into a channel row. The board lists it
            // alone as undelivered.
            putCronJob("default", job("fine", "undelivered", deliver = "slack"))
            putPlatform("default", buildJsonObject { put("id", "telegram"); put("name", "Telegram"); put("enabled", true); put("state", "failed") })
            putPlatform("default", buildJsonObject { put("id", "slack"); put("enabled", true); put("state", "connected") })
        }
        val tools = ToolsRepository(stand.rest)
        val board = runBlocking { mergeHealth(tools.cronJobs("default"), tools.messagingPlatforms("default"), now.toEpochMilli()) }

        // Only the failed platform gets a row; the connected one gets none.
        assertEquals(listOf(ChannelAlert("telegram", "Telegram", 1)), board.channels)
        assertEquals(
            listOf("failed" to CronAlertReason.FAILED, "late" to CronAlertReason.OVERDUE, "fine" to CronAlertReason.UNDELIVERED),
            board.standaloneJobs.map { it.jobId to it.reason },
        )
    }
}
