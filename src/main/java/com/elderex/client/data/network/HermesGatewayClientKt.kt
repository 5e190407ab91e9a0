/*
 * Holds relay constants and decides which account handshake statuses are terminal.
 */
package com.elderex.client.data.network

internal const val RELAY_RESPONSE_TOO_LARGE_CODE = -32001

internal const val HANDSHAKE_TIMEOUT_MS = 20_000L

internal fun isTerminalAccountHandshakeStatus(status: Int?): Boolean {
    // Null or any other status, such as 500, returns false.
    return status == 401 || status == 404
}
