package com.elderex.client.notifications

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.network.HermesGatewayClient
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.LifecycleEventRepository
import com.elderex.client.data.repository.ProfileManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** Foreground service that keeps the gateway connection alive while runs are active. */
@AndroidEntryPoint
class GatewayConnectionService : Hilt_GatewayConnectionService() {
    @Inject lateinit var client: HermesGatewayClient
    @Inject lateinit var notifier: HermesNotifier
    @Inject lateinit var profiles: ProfileManager
    @Inject lateinit var lifecycleEvents: LifecycleEventRepository
    @Inject lateinit var lifecycleDispatcher: LifecycleNotificationDispatcher
    @Inject lateinit var runtimes: SessionRuntimeStore

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var watching: Job? = null

    /** Started, never bound. */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Goes foreground at once (Android's deadline for a foreground start), then keeps the
     * connection and its events flowing until no run is left; a second start only refreshes.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notice = notifier.monitoringNotification(activeRuns())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(Notif.MONITORING_ID, notice, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(Notif.MONITORING_ID, notice)
        }
        if (watching?.isActive != true) watching = scope.launch { watch() }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private suspend fun watch() {
        client.connect()
        // Each burst of gateway events may end a run: its relayed lifecycle events are applied,
        // which moves the phases and posts the cards. A burst arriving mid-sync is taken once after it.
        scope.launch { client.events.conflate().collect { sync() } }
        sync()
        runtimes.runtimes.map { all -> all.values.count { it.hasActiveWork } }.distinctUntilChanged().collect { active ->
            // The coordinator stops the service too; stopping here covers a start that came as the last run ended.
            if (active == 0) {
                stopSelf()
            } else {
                getSystemService(NotificationManager::class.java)?.notify(Notif.MONITORING_ID, notifier.monitoringNotification(active))
            }
        }
    }

    private suspend fun sync() {
        runCatching { lifecycleEvents.sync { lifecycleDispatcher.dispatch(it) } }
            .onFailure { DebugLog.log("monitoring", "sync failed: ${it.javaClass.simpleName}") }
    }

    private fun activeRuns(): Int = runtimes.runtimes.value.values.count { it.hasActiveWork }
}
