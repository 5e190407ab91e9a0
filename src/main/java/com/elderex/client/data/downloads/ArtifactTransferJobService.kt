/*
 * Runs a queued artifact download as a user-initiated JobScheduler job on API 34+ and keeps the
 * job's notification in step with the task's progress. onStartJob reads the task id from the job
 * extras and launches the download on an IO coroutine, storing that coroutine's Job under the job
 * id. onStopJob cancels that entry and decides whether to reschedule. Entries leave the map on the
 * main thread, the thread where onStartJob and onStopJob run.
 */
package com.elderex.client.data.downloads

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import com.elderex.client.data.repository.SettingsStore
import com.elderex.client.ui.localization.LanguagePreference
import com.elderex.client.ui.localization.resolve
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

@AndroidEntryPoint
class ArtifactTransferJobService : Hilt_ArtifactTransferJobService() {
    @Inject lateinit var downloads: ArtifactDownloadManager
    @Inject lateinit var settings: SettingsStore
    /**
     * SupervisorJob keeps one failed download from cancelling the others that share this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val running = mutableMapOf<Int, Job>()

    override fun onStartJob(params: JobParameters): Boolean {
        val id = params.extras.getString("task") ?: return false
        if (Build.VERSION.SDK_INT < 34) return false
        // Attaches a notification in the system language before the coroutine starts, because the
        // saved language is only read inside the coroutine.
        setNotification(params, params.jobId, downloadNotification(this, null, LanguagePreference.SYSTEM.resolve()), JOB_END_NOTIFICATION_POLICY_REMOVE)
        running[params.jobId] = scope.launch {
            val language = settings.appLanguage.first()
            try {
                // Completed tasks get a completion notice; every other status replaces the job
                // notification with the current progress.
                val retry = downloads.runTask(id) { task ->
                    if (task.status == ArtifactDownloadStatus.COMPLETE) {
                        postCompletion(this@ArtifactTransferJobService, task, language)
                    } else {
                        val notification = downloadNotification(this@ArtifactTransferJobService, task, language)
                        setNotification(params, params.jobId, notification, JOB_END_NOTIFICATION_POLICY_REMOVE)
                    }
                }
                // Passes runTask's result as the reschedule flag to jobFinished.
                withContext(Dispatchers.Main) { running.remove(params.jobId); jobFinished(params, retry) }
            } catch (e: CancellationException) {
                // Rethrown so a cancellation from onStopJob does not reach the generic handler and
                // call jobFinished after the job has stopped.
                throw e
            } catch (e: Exception) {
                // Any other failure ends the job and asks for it to be rescheduled.
                withContext(Dispatchers.Main) { running.remove(params.jobId); jobFinished(params, true) }
            }
        }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        running.remove(params.jobId)?.cancel()
        if (Build.VERSION.SDK_INT < 34) return false
        // The return value tells JobScheduler whether to reschedule.
        return when (params.stopReason) {
            // Stopped by the user: keep the task paused instead of rescheduling.
            JobParameters.STOP_REASON_USER -> {
                params.extras.getString("task")?.let(downloads::pause)
                false
            }
            // A stop by the app itself is not rescheduled.
            JobParameters.STOP_REASON_CANCELLED_BY_APP -> false
            else -> true
        }
    }

    /**
     * Cancels every download still running so none outlives the service.
     */
    override fun onDestroy() { scope.cancel(); super.onDestroy() }
}
