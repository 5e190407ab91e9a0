package com.elderex.client.notifications

import android.content.Context
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.CredentialStore
import com.elderex.client.data.network.HermesGatewayClient
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.LifecycleEventRepository
import com.elderex.client.data.repository.NotificationMonitoringStrategyStore
import com.elderex.client.data.repository.NotificationSettings
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope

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
)
