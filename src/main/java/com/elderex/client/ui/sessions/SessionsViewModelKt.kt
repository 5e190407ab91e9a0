package com.elderex.client.ui.sessions

/**
 * Debounce window for event-driven refreshes, in milliseconds.
 */
internal const val EVENT_REFRESH_DEBOUNCE_MS = 700L

// Events that trigger an alert-strip refresh.
internal const val CRON_CHANGED_EVENT = "cron.changed"
internal const val PLATFORMS_CHANGED_EVENT = "platforms.changed"
// The event types that refresh only the alert strip instead of the session list.
internal val ALERT_STRIP_EVENT_TYPES = setOf(CRON_CHANGED_EVENT, PLATFORMS_CHANGED_EVENT)

// Delay before the follow-up settle refresh.
internal const val EVENT_SETTLE_REFRESH_MS = 4_500L
