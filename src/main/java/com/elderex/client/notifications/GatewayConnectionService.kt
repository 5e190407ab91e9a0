package com.elderex.client.notifications

import android.content.Intent
import android.os.IBinder
import com.elderex.client.data.network.HermesGatewayClient
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.LifecycleEventRepository
import com.elderex.client.data.repository.ProfileManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** Foreground service that keeps the gateway connection alive while runs are active. */
@AndroidEntryPoint
class GatewayConnectionService : Hilt_GatewayConnectionService() {
    @Inject lateinit var client: HermesGatewayClient
    @Inject lateinit var notifier: HermesNotifier
    @Inject lateinit var profiles: ProfileManager
    @Inject lateinit var lifecycleEvents: LifecycleEventRepository
    @Inject lateinit var lifecycleDispatcher: LifecycleNotificationDispatcher
    @Inject lateinit var runtimes: SessionRuntimeStore

    /** Started, never bound. */
    override fun onBind(intent: Intent?): IBinder? = null
}
