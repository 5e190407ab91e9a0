package com.elderex.client.notifications

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.CredentialStore
import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.network.HermesGatewayClient
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.LifecycleEventRepository
import com.elderex.client.data.repository.NotificationMonitoringStrategy
import com.elderex.client.data.repository.NotificationMonitoringStrategyStore
import com.elderex.client.data.repository.NotificationSettings
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** Chooses how runs are monitored in the background and starts it. */
@Singleton
class LifecycleMonitoringCoordinator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settings: NotificationSettings,
    private val runtimes: SessionRuntimeStore,
    private val events: LifecycleEventRepository,
    private val dispatcher: LifecycleNotificationDispatcher,
    private val strategyStore: NotificationMonitoringStrategyStore,
    private val gatewayClient: HermesGatewayClient,
    private val credentials: CredentialStore,
    private val appScope: CoroutineScope,
    private val accountSessions: AccountSessionManager,
) {
    /**
     * Follows the master switch, the chosen strategy, the account route and whether any run is
     * active, for the life of the process: each change starts or stops the service and the job.
     */
    fun start() {
        appScope.launch {
            combine(
                settings.enabled,
                strategyStore.strategy,
                accountSessions.session.map { accountSessions.transportRoutingContext() != null },
                runtimes.runtimes.map { all -> all.values.any { it.hasActiveWork } },
            ) { enabled, strategy, routed, running -> Monitoring(enabled && routed, strategy, running) }
                .distinctUntilChanged()
                .collect(::apply)
        }
    }

    /** What the monitoring should be now; [on] holds only with notifications on and a route to watch. */
    private data class Monitoring(val on: Boolean, val strategy: NotificationMonitoringStrategy, val running: Boolean)

    private suspend fun apply(monitoring: Monitoring) {
        val service = Intent(context, GatewayConnectionService::class.java)
        if (monitoring.on && monitoring.strategy == NotificationMonitoringStrategy.CONNECTION && monitoring.running) {
            // Android refuses a foreground service started from the background; the job's next
            // chance or the next run start covers it then.
            runCatching { ContextCompat.startForegroundService(context, service) }
                .onFailure { DebugLog.log("monitoring", "service not started: ${it.javaClass.simpleName}") }
        } else {
            context.stopService(service)
        }
        val jobs = context.getSystemService(JobScheduler::class.java) ?: return
        if (monitoring.on && monitoring.strategy == NotificationMonitoringStrategy.SCHEDULED) {
            // Scheduling again would restart the period; a pending job is left as it is.
            if (jobs.getPendingJob(LIFECYCLE_JOB_ID) == null) {
                jobs.schedule(
                    JobInfo.Builder(LIFECYCLE_JOB_ID, ComponentName(context, LifecycleEventJobService::class.java))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPeriodic(TimeUnit.MINUTES.toMillis(POLL_MINUTES))
                        .build(),
                )
            }
        } else {
            jobs.cancel(LIFECYCLE_JOB_ID)
        }
        // Events relayed while nothing watched (the process was gone, or monitoring was off) are
        // applied as soon as it comes on.
        if (monitoring.on) {
            runCatching { events.sync { dispatcher.dispatch(it) } }
                .onFailure { DebugLog.log("monitoring", "catch-up sync failed: ${it.javaClass.simpleName}") }
        }
    }

    private companion object {
        const val LIFECYCLE_JOB_ID = 0x4C45
        /** The shortest period JobScheduler allows. */
        const val POLL_MINUTES = 15L
    }
}
