// The chat's own RPC methods of the gateway stand-in: the session's reasoning effort and stopping a run.
package com.elderex.client.stubs

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * `reasoning.get` answers the effort `reasoning.set` last stored; `session.interrupt` ends a run
 * that is still going (a prompt's reply here completes at once, so there is rarely one).
 */
internal fun chatCall(method: String, session: GatewayStandIn.Session): JsonElement = when (method) {
    "reasoning.get" -> buildJsonObject { put("effort", session.reasoning) }
    else -> {
        val wasRunning = session.running
        session.running = false
        buildJsonObject { put("interrupted", wasRunning) }
    }
}
