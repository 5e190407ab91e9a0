/*
 * Forwards cron job, toolset and messaging-platform requests to the REST API, one call each,
 * scoped by profile name. Pause, resume, trigger and delete all go through a single cron action
 * call that differs only in its action argument. Saving chooses between create and update by
 * whether an id is given. Results are returned as the API's DTOs, with no caching or mapping here.
 */
package com.elderex.client.data.repository

import com.elderex.client.data.network.CronDeliveryTargetDto
import com.elderex.client.data.network.CronJobDto
import com.elderex.client.data.network.CronRunDto
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.MessagingPlatformDto
import com.elderex.client.data.network.MessagingTestDto
import com.elderex.client.data.network.ToolsetDto
import com.elderex.client.data.network.createCronJob
import com.elderex.client.data.network.cronDeliveryTargets
import com.elderex.client.data.network.cronJobBody
import com.elderex.client.data.network.cronRuns
import com.elderex.client.data.network.setToolsetEnabled
import com.elderex.client.data.network.testMessagingPlatform
import com.elderex.client.data.network.toolsets
import com.elderex.client.data.network.updateCronJob

/** Tools, cron jobs and messaging channels of the gateway. */
class ToolsRepository(
    private val rest: HermesRestApi,
) {
    suspend fun cronJobs(profile: String): List<CronJobDto> = rest.cronJobs(profile)

    suspend fun cronJob(id: String, profile: String): CronJobDto = rest.cronJob(id, profile)

    suspend fun pauseCron(id: String, profile: String) = rest.cronAction(id, "pause", profile)

    suspend fun resumeCron(id: String, profile: String) = rest.cronAction(id, "resume", profile)

    suspend fun triggerCron(id: String, profile: String) = rest.cronAction(id, "trigger", profile)

    /**
     * Delete reuses the action call but passes a null action where the three calls above pass
     * pause, resume and trigger.
     */
    suspend fun deleteCron(id: String, profile: String) = rest.cronAction(id, null, profile)

    /** Creates a job when [id] is null, else replaces the named job's fields. */
    suspend fun saveCron(id: String?, name: String, schedule: String, prompt: String, deliver: String?, profile: String): CronJobDto {
        // Both paths use one body built from all four values, so a caller editing one field still
        // passes the job's current values for the others.
        val body = cronJobBody(name, schedule, prompt, deliver)
        // Example: saveCron(null, ...) creates a new job, while saveCron("a1", ...) updates job a1
        // under the same profile.
        return if (id == null) rest.createCronJob(body, profile) else rest.updateCronJob(id, body, profile)
    }

    suspend fun cronRuns(id: String, profile: String): List<CronRunDto> = rest.cronRuns(id, profile)

    suspend fun cronTargets(profile: String): List<CronDeliveryTargetDto> = rest.cronDeliveryTargets(profile)

    suspend fun testMessaging(id: String, profile: String): MessagingTestDto = rest.testMessagingPlatform(id, profile)

    suspend fun toolsets(profile: String): List<ToolsetDto> = rest.toolsets(profile)

    suspend fun setToolset(name: String, enabled: Boolean, profile: String): ToolsetDto = rest.setToolsetEnabled(name, enabled, profile)

    /**
     * Unlike the other calls here, the profile may be null, and it is passed on as null.
     */
    suspend fun messagingPlatforms(profile: String?): List<MessagingPlatformDto> = rest.messagingPlatforms(profile)
}
