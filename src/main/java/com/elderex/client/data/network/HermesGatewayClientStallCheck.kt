/*
 * Watches a connecting or reconnecting gateway client, logging and recording a stall and forcing a
 * reconnect when the deadline passes.
 */
package com.elderex.client.data.network

import com.elderex.client.data.diagnostics.ConnectionIncidents
import com.elderex.client.data.diagnostics.DebugLog
import kotlinx.coroutines.delay

/**
 * Waits out the stall deadline while the client is connecting or reconnecting; if the
 * client has not been closed manually by then, records the stall and forces a reconnect.
 */
suspend fun HermesGatewayClient.repairIfStalled(state: ConnectionState) {
    // Other states return at once, with no wait.
    if (state !is ConnectionState.Connecting && state !is ConnectionState.Reconnecting) return
    delay(stallDeadlineMs)
    // A manual close during the wait skips the repair.
    if (manuallyClosed) return
    // One snapshot feeds both the log and the incident record.
    val snapshot = connectionSnapshot()
    DebugLog.log("error", "connection stalled in $state — repairing: $snapshot")
    ConnectionIncidents.record("stalled-$state", snapshot)
    reconnectNow(ConnectionRecoveryTrigger.STALLED)
}
