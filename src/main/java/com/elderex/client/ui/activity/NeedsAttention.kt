package com.elderex.client.ui.activity

import com.elderex.client.data.network.CronJobDto
import java.time.Instant

/** A run may start a little late; only a job this far past its next run counts as overdue. */
internal const val OVERDUE_GRACE_MS = 10 * 60 * 1000L

/**
 * The cron jobs that need a look, in list order: the last run failed, its result was not
 * delivered, or an enabled job is well past its next run and not running. Paused jobs are left
 * alone; each alert opens its job's page.
 */
fun needsAttention(crons: List<CronJobDto>, nowMs: Long): List<CronAlert> = crons.mapNotNull { job ->
    if (!job.enabled) return@mapNotNull null
    val reason = when {
        job.lastStatus?.lowercase() in FAILED_STATUSES -> CronAlertReason.FAILED
        job.lastStatus?.lowercase() in UNDELIVERED_STATUSES -> CronAlertReason.UNDELIVERED
        !job.isRunning && (epochMs(job.nextRunAt) ?: Long.MAX_VALUE) < nowMs - OVERDUE_GRACE_MS -> CronAlertReason.OVERDUE
        else -> return@mapNotNull null
    }
    CronAlert(job.id, job.name?.takeIf { it.isNotBlank() } ?: job.id, reason, cronRoute(job.id), epochMs(job.lastRunAt))
}

/** The page of one cron job. */
internal fun cronRoute(jobId: String): String = "cron/$jobId"

private val FAILED_STATUSES = setOf("error", "failed")
private val UNDELIVERED_STATUSES = setOf("undelivered", "delivery_failed")

/** The gateway writes ISO-8601 instants; a value that does not parse counts as absent. */
private fun epochMs(value: String?): Long? = value?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }
