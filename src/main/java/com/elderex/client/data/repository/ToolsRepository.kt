package com.elderex.client.data.repository

import com.elderex.client.data.network.CronJobDto
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.MessagingPlatformDto

/** Tools, cron jobs and messaging channels of the gateway. */
class ToolsRepository(
    private val rest: HermesRestApi,
) {
    suspend fun cronJobs(profile: String): List<CronJobDto> = rest.cronJobs(profile)

    suspend fun cronJob(id: String, profile: String): CronJobDto = rest.cronJob(id, profile)

    suspend fun pauseCron(id: String, profile: String) = rest.cronAction(id, "pause", profile)

    suspend fun resumeCron(id: String, profile: String) = rest.cronAction(id, "resume", profile)

    suspend fun triggerCron(id: String, profile: String) = rest.cronAction(id, "trigger", profile)

    suspend fun deleteCron(id: String, profile: String) = rest.cronAction(id, null, profile)

    suspend fun messagingPlatforms(profile: String?): List<MessagingPlatformDto> = rest.messagingPlatforms(profile)
}
