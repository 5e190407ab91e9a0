package com.elderex.client.data.network

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Shared signal that a routed REST call recovered, read by the health monitor: a REST answer
 * proves the route works even while the WebSocket is still reconnecting.
 */
class RoutedRestRecoverySignal {
    private val _successes = MutableStateFlow(0L)

    /** Count of REST answers; a change means the route answered again. */
    val successes: StateFlow<Long> = _successes.asStateFlow()

    fun succeeded() {
        _successes.value += 1
    }
}
