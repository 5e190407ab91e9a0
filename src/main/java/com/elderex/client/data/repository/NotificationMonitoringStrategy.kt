package com.elderex.client.data.repository

/** How runs are watched while no chat of theirs is on screen. */
enum class NotificationMonitoringStrategy {
    /** GatewayConnectionService holds the gateway connection open while a run is active. */
    CONNECTION,

    /** LifecycleEventJobService fetches the relayed lifecycle events on the system's schedule. */
    SCHEDULED,
}
