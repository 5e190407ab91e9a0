package com.elderex.client.ui.messaging

import com.elderex.client.data.network.MessagingPlatformDto

/** How a messaging channel's row reads: off, up, on its way up, failed, or down with the gateway. */
enum class MessagingRowStatus {
    DISABLED,
    CONNECTED,
    CONNECTING,
    FAILED,
    GATEWAY_STOPPED,
}

/**
 * A disabled channel is off whatever its state; otherwise the gateway's state decides, and an
 * unknown state with an error message counts as failed.
 */
fun messagingRowStatus(dto: MessagingPlatformDto): MessagingRowStatus = when {
    !dto.enabled -> MessagingRowStatus.DISABLED
    else -> when (dto.state?.lowercase()) {
        "connected", "running" -> MessagingRowStatus.CONNECTED
        "connecting", "starting" -> MessagingRowStatus.CONNECTING
        "failed", "error" -> MessagingRowStatus.FAILED
        "gateway_stopped", "stopped" -> MessagingRowStatus.GATEWAY_STOPPED
        else -> if (dto.errorMessage != null) MessagingRowStatus.FAILED else MessagingRowStatus.CONNECTED
    }
}
