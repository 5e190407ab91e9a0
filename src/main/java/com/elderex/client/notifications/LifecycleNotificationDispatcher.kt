package com.elderex.client.notifications

import com.elderex.client.data.progress.SessionRuntimeStore
import javax.inject.Inject
import javax.inject.Singleton

/** Turns lifecycle events into session notifications. */
@Singleton
class LifecycleNotificationDispatcher @Inject constructor(
    private val runtimes: SessionRuntimeStore,
    private val notifications: SessionNotificationCoordinator,
)
