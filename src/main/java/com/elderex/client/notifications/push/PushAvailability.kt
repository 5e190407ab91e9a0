package com.elderex.client.notifications.push

/** Whether push delivery can be used. */
enum class PushAvailability {
    /** Push is not set up. */
    NOT_CONFIGURED,
    /** Google Play services are not available. */
    NO_GOOGLE_PLAY_SERVICES,
    /** Push can be used. */
    AVAILABLE,
}
