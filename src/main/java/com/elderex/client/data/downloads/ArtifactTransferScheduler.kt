/*
 * Starts an artifact download: on API 34+ it queues a user-initiated job for
 * ArtifactTransferJobService, and below that it starts ArtifactTransferService in the foreground.
 * The task id goes into the extras under "task", and both schedule and cancel use that key to find
 * jobs that are already pending.
 */
package com.elderex.client.data.downloads

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PersistableBundle
import androidx.core.content.ContextCompat

object ArtifactTransferScheduler {
    fun schedule(context: Context, task: ArtifactDownloadTask) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val scheduler = context.getSystemService(JobScheduler::class.java)!!
            // Drops any pending job for the same task first, so the task has only one job.
            scheduler.allPendingJobs.filter {
                it.service.className == ArtifactTransferJobService::class.java.name &&
                    it.extras.getString("task") == task.id
            }.forEach { scheduler.cancel(it.id) }
            // Start from the notification id and take the first job id not already pending.
            var jobId = notificationId(task.id)
            // Example: if notificationId gives N and job N is still pending for another task, N+1
            // is tried, then N+2, and so on.
            while (scheduler.getPendingJob(jobId) != null) jobId++
            val info = JobInfo.Builder(
                jobId,
                ComponentName(context, ArtifactTransferJobService::class.java)
            )
                .setUserInitiated(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setEstimatedNetworkBytes((task.sizeBytes ?: 1L shl 20).coerceAtLeast(1L), 0)
                .setExtras(PersistableBundle().apply { putString("task", task.id) })
                .build()
            // Throws IllegalStateException if JobScheduler refuses the job.
            check(scheduler.schedule(info) == JobScheduler.RESULT_SUCCESS)
        } else {
            ContextCompat.startForegroundService(
                context,
                Intent(context, ArtifactTransferService::class.java).putExtra("task", task.id)
            )
        }
    }

    /**
     * Does nothing below API 34, so a foreground service started there is not stopped here.
     */
    fun cancel(context: Context, id: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        val scheduler = context.getSystemService(JobScheduler::class.java)!!
        scheduler.allPendingJobs.filter {
            it.service.className == ArtifactTransferJobService::class.java.name &&
                it.extras.getString("task") == id
        }.forEach { scheduler.cancel(it.id) }
    }
}
