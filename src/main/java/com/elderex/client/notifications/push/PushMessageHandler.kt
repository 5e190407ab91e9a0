package com.elderex.client.notifications.push

import com.elderex.client.data.repository.LifecycleEventRepository
import com.elderex.client.data.repository.NotificationSettings
import com.elderex.client.notifications.LifecycleNotificationDispatcher
import kotlinx.coroutines.flow.first

/** Handles a push wake hint by fetching lifecycle events. */
class PushMessageHandler(
    private val settings: NotificationSettings,
    private val events: LifecycleEventRepository,
    private val dispatcher: LifecycleNotificationDispatcher,
) {
    /**
     * The hint carries no event itself (its [data] is only a wake-up): the events past the cursor
     * are fetched and applied. Returns a short outcome for the diagnostics line.
     */
    suspend fun handle(data: Map<String, String>): Any {
        // With notifications off nobody is told: the events wait on the relay, the cursor stays.
        if (!settings.enabled.first()) return "notifications off"
        var applied = 0
        val fetched = events.sync { applied = dispatcher.dispatch(it) }
        return "$applied/$fetched events"
    }
}
