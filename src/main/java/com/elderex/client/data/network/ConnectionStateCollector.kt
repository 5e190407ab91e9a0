/*
 * Reacts to each emitted connection state. Connected with Healthy health resets a failed Finished
 * recheck to Idle. Error, Disconnected, or Connected while health is unhealthy triggers
 * monitor.probe().
 */
package com.elderex.client.data.network

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionStateCollector(
    private val monitor: GatewayHealthMonitor,
) : FlowCollector<ConnectionState> {
    override suspend fun emit(st: ConnectionState) {
        // A healthy reconnect clears a previously failed recheck result.
        if (st is ConnectionState.Connected && monitor._health.value is GatewayHealth.Healthy) {
            when (val check = monitor._recheckState.value) {
                is HealthRecheckState.Finished -> if (check.error != null) {
                    // compareAndSet leaves the state alone if another recheck replaced it after it
                    // was read.
                    monitor._recheckState.compareAndSet(check, HealthRecheckState.Idle)
                }
                else -> Unit
            }
        }
        if (
            st is ConnectionState.Error ||
            st is ConnectionState.Disconnected ||
            (st is ConnectionState.Connected && monitor._health.value.isUnhealthy)
        ) monitor.probe()
    }
}
