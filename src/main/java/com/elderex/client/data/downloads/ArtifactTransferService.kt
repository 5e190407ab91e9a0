/*
 * Runs artifact downloads in a foreground service, with one coroutine per task id. Each coroutine
 * keeps calling ArtifactDownloadManager.runTask every 30 seconds while it returns true.
 * onStartCommand either starts a task or ignores it when that id is already active. Each run sends
 * progress to the single shared foreground notification, or posts a completion notice once the
 * task reports COMPLETE. Its finally block removes the id from running and stops the service when
 * no task is left.
 */
package com.elderex.client.data.downloads

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.elderex.client.data.repository.SettingsStore
import com.elderex.client.ui.localization.LanguagePreference
import com.elderex.client.ui.localization.resolve
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

@AndroidEntryPoint
class ArtifactTransferService : Hilt_ArtifactTransferService() {
    @Inject lateinit var downloads: ArtifactDownloadManager
    @Inject lateinit var settings: SettingsStore
    /**
     * SupervisorJob keeps a failure in one task from cancelling the other tasks' coroutines. The
     * scope is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Read and written only on the main thread: in onStartCommand and in the Main-dispatched
     * cleanup below.
     */
    private val running = mutableMapOf<String, Job>()

    override fun onCreate() {
        super.onCreate()
        startForeground(FOREGROUND_ID, downloadNotification(this, null, LanguagePreference.SYSTEM.resolve()))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // An intent without a task id stops the service instead of starting work.
        val id = intent?.getStringExtra(TASK) ?: return stopSelf().let { START_NOT_STICKY }
        val existingJob = running[id]
        // A repeated start for an id whose job is still active is dropped, so one id never runs
        // twice at once.
        if (existingJob?.isActive == true) return START_NOT_STICKY
        running[id] = scope.launch {
            // The language is read once per launch, so a change made during a download shows only
            // after the next start.
            val language = settings.appLanguage.first()
            try {
                var remaining = downloads.runTask(id) { task ->
                    if (task.status == ArtifactDownloadStatus.COMPLETE) postCompletion(this@ArtifactTransferService, task, language)
                    else getSystemService(NotificationManager::class.java)!!
                        .notify(FOREGROUND_ID, downloadNotification(this@ArtifactTransferService, task, language))
                }
                // Retry every 30 seconds for as long as the task reports it should be retried.
                while (remaining) {
                    delay(30_000)
                    if (!isActive) break
                    remaining = downloads.runTask(id) { task ->
                        if (task.status == ArtifactDownloadStatus.COMPLETE) postCompletion(this@ArtifactTransferService, task, language)
                        else getSystemService(NotificationManager::class.java)!!
                            .notify(FOREGROUND_ID, downloadNotification(this@ArtifactTransferService, task, language))
                    }
                }
            } finally {
                // NonCancellable lets this cleanup run even after onDestroy cancels the job. Main
                // keeps every access to the running map on one thread.
                withContext(NonCancellable + Dispatchers.Main) {
                    running.remove(id)
                    if (running.isEmpty()) {
                        stopForeground(STOP_FOREGROUND_REMOVE)
                        stopSelf()
                    }
                }
            }
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
    override fun onDestroy() { scope.cancel(); super.onDestroy() }
}
