package com.elderex.client.ui.activity

import com.elderex.client.data.network.CronJobDto
import com.elderex.client.data.network.MessagingPlatformDto
import com.elderex.client.ui.messaging.MessagingRowStatus
import com.elderex.client.ui.messaging.messagingRowStatus

/** A platform counts as down when it needs attention or its row status is failed or gateway-stopped. */
private fun MessagingPlatformDto.isDown(): Boolean =
    needsAttention || messagingRowStatus(this) in setOf(MessagingRowStatus.FAILED, MessagingRowStatus.GATEWAY_STOPPED)

/**
 * Groups undelivered cron alerts under the down channel they deliver to and keeps every other alert
 * as its own row. Channels are sorted by how many jobs they absorbed, most first.
 */
fun mergeHealth(
    crons: List<CronJobDto>,
    platforms: List<MessagingPlatformDto>,
    nowMs: Long,
): MergedHealth {
    // Down platforms keyed by their id, which a job's trimmed, lowercased `deliver` value is looked up against.
    val attentionPlatforms = platforms
        .filter { it.isDown() }
        .associateBy { it.id }

    val alerts = needsAttention(crons, nowMs)
    // With duplicate job ids, the last job wins.
    val jobsById = crons.associateBy { it.id }

    val affected = mutableMapOf<String, Int>()
    val standalone = mutableListOf<CronAlert>()
    // Alerts keep their original order in standalone.
    for (alert in alerts) {
        val deliver = jobsById[alert.jobId]?.deliver?.trim()?.lowercase()
        // A job joins a channel only when undelivered and its deliver value matches a down
        // platform id exactly after trim and lowercase, so a platform id with capitals never
        // matches.
        if (alert.reason == CronAlertReason.UNDELIVERED && deliver != null && deliver in attentionPlatforms) {
            affected[deliver] = (affected[deliver] ?: 0) + 1
        } else {
            standalone += alert
        }
    }

    // Every down platform gets a row, even with zero absorbed jobs; the stable sort keeps tied
    // channels in platform order.
    val channels = attentionPlatforms.values.map { dto ->
        ChannelAlert(id = dto.id, name = dto.name ?: dto.id, affectedJobs = affected[dto.id] ?: 0)
    }.sortedByDescending { it.affectedJobs }

    return MergedHealth(channels = channels, standaloneJobs = standalone)
}
