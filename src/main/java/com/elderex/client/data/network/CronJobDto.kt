package com.elderex.client.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A cron job; [deliver] names the messaging platform its output goes to, if any. */
@Serializable
data class CronJobDto(
    val id: String,
    val name: String? = null,
    val schedule: String? = null,
    val prompt: String? = null,
    val deliver: String? = null,
    val enabled: Boolean = true,
    @SerialName("last_run_at") val lastRunAt: String? = null,
    @SerialName("next_run_at") val nextRunAt: String? = null,
    @SerialName("last_status") val lastStatus: String? = null,
    @SerialName("last_error") val lastError: String? = null,
    @SerialName("is_running") val isRunning: Boolean = false,
)

/** One past run of a cron job. */
@Serializable
data class CronRunDto(
    val id: String,
    @SerialName("started_at") val startedAt: String? = null,
    val status: String? = null,
    val output: String? = null,
)

/** `GET /api/cron/jobs` wraps its list. */
@Serializable
internal data class CronJobsDto(val jobs: List<CronJobDto> = emptyList())
