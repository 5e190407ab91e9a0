package com.elderex.client.data.network

/** The gateway's health as the last probe saw it. */
sealed interface GatewayHealth {
    /** Reachable; [running] says whether the agent behind it is up. */
    data class Healthy(val running: Boolean, val version: String?) : GatewayHealth
    data object DeviceOffline : GatewayHealth
    /** [detail] is a probe code (HR-…) or a short reason such as "unauthorized". */
    data class GatewayUnreachable(val detail: String) : GatewayHealth
    data object Unknown : GatewayHealth

    val isUnhealthy: Boolean get() = this !is Healthy || !running
}
