package com.elderex.client.notifications

import android.app.job.JobParameters
import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.repository.LifecycleEventRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Background job that polls relayed lifecycle events and turns them into notifications. */
@AndroidEntryPoint
class LifecycleEventJobService : Hilt_LifecycleEventJobService() {
    @Inject lateinit var events: LifecycleEventRepository
    @Inject lateinit var dispatcher: LifecycleNotificationDispatcher
    @Inject lateinit var channelHealth: ChannelHealthWatcher

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var running: Job? = null

    /**
     * Syncs once off the main thread, then checks the messaging channels; a failed sync asks the
     * scheduler to retry later, while a failed channel check waits for the next run.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        running = scope.launch {
            val failed = runCatching { events.sync { dispatcher.dispatch(it) } }
                .onFailure { DebugLog.log("lifecycle", "poll failed: ${it.javaClass.simpleName}") }
                .isFailure
            runCatching { channelHealth.check() }
                .onFailure { DebugLog.log("lifecycle", "channel check failed: ${it.javaClass.simpleName}") }
            jobFinished(params, failed)
        }
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        running?.cancel()
        return true
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
