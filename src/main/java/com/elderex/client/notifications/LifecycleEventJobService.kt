package com.elderex.client.notifications

import android.app.job.JobParameters
import com.elderex.client.data.repository.LifecycleEventRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** Background job that polls relayed lifecycle events and turns them into notifications. */
@AndroidEntryPoint
class LifecycleEventJobService : Hilt_LifecycleEventJobService() {
    @Inject lateinit var events: LifecycleEventRepository
    @Inject lateinit var dispatcher: LifecycleNotificationDispatcher
    @Inject lateinit var channelHealth: ChannelHealthWatcher

    /** Nothing runs on this job yet: it finishes at once. */
    override fun onStartJob(params: JobParameters?): Boolean = false

    override fun onStopJob(params: JobParameters?): Boolean = false
}
