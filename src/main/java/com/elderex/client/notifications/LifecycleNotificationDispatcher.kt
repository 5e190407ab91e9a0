package com.elderex.client.notifications

import com.elderex.client.data.network.LifecycleEventDto
import com.elderex.client.data.progress.SessionRunPhase
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.progress.isTerminalVerdict
import javax.inject.Inject
import javax.inject.Singleton

/** Turns lifecycle events into session notifications. */
@Singleton
class LifecycleNotificationDispatcher @Inject constructor(
    private val runtimes: SessionRuntimeStore,
    private val notifications: SessionNotificationCoordinator,
) {
    /**
     * Moves each event's session to the phase it reports, in order, then has the session cards
     * (planned from the runtime phases) posted before returning, since a job or a push may lose
     * the process right after. An event naming no known phase is skipped; returns how many were
     * applied.
     */
    suspend fun dispatch(events: List<LifecycleEventDto>): Int = events.count { event ->
        val phase = runCatching { SessionRunPhase.valueOf(event.phase.uppercase()) }.getOrNull() ?: return@count false
        val key = runtimes.key(event.sessionId, event.profile, event.deviceId)
        val now = System.currentTimeMillis()
        runtimes.update(key) { runtime ->
            runtime.copy(
                phase = phase,
                lastEventAt = now,
                occurredAt = now,
                lastTerminalAt = if (phase.isTerminalVerdict) now else runtime.lastTerminalAt,
            )
        }
        true
    }.also { notifications.publish() }
}
