package com.elderex.client.notifications.push

import com.elderex.client.data.repository.LifecycleEventRepository
import com.elderex.client.data.repository.NotificationSettings
import com.elderex.client.notifications.LifecycleNotificationDispatcher

/** Handles a push wake hint by fetching lifecycle events. */
class PushMessageHandler(
    private val settings: NotificationSettings,
    private val events: LifecycleEventRepository,
    private val dispatcher: LifecycleNotificationDispatcher,
)
