/*
 * Lists the causes that can start a connection recovery cycle.
 */
package com.elderex.client.data.network

enum class ConnectionRecoveryTrigger {
    AUTOMATIC,
    MANUAL,
    FOREGROUND,
    COLD_START,
    HEALTH_RECOVERED,
    RPC_TIMEOUT,
    STALLED,
}
