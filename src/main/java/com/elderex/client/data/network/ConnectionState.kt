package com.elderex.client.data.network

/** Where the gateway WebSocket stands; screens and watchers branch on the case with `is`. */
sealed interface ConnectionState {
    data object Disconnected : ConnectionState
    data object Connecting : ConnectionState
    data object Connected : ConnectionState

    /** Waiting out the back-off before reconnect [attempt] (1-based) after the socket dropped. */
    data class Reconnecting(val attempt: Int) : ConnectionState

    /** The gateway refused the route for good (e.g. handshake 401/404); only a manual connect retries. */
    data class Error(val message: String) : ConnectionState
}
