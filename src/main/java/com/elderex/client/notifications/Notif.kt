package com.elderex.client.notifications

/** Notification ids shared across the app. */
object Notif {
    /**
     * The block the app's fixed notices take (update progress 990103, update ready 990104), so a
     * session card's hashed id is moved off it and never replaces one of them.
     */
    val RESERVED_IDS: IntRange = 990_100..990_199

    /** The group summary over the session cards. */
    const val SESSION_SUMMARY_ID = 990_105

    /** The foreground notice of GatewayConnectionService. */
    const val MONITORING_ID = 990_106
}
