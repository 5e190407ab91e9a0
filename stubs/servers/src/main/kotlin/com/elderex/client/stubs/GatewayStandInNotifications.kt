// Gateway stand-in, notifications area: the messaging platforms' status that the app's channel-health check reads.
package com.elderex.client.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse

/**
 * The messaging platforms the gateway bridges, in memory. A platform's bridge reports its state
 * through [report]; `GET /api/messaging/platforms` lists them with the gateway's verdict
 * `needs_attention` (an enabled platform whose bridge failed).
 */
class MessagingPlatformsStandIn {
    private class Platform(val id: String, val name: String, val enabled: Boolean, val state: String, val error: String?)

    private val platforms = LinkedHashMap<String, Platform>()

    /** What the bridge of [id] last reported; a new id adds the platform. */
    @Synchronized
    fun report(id: String, name: String, enabled: Boolean, state: String, error: String? = null) {
        platforms[id] = Platform(id, name, enabled, state, error)
    }

    @Synchronized
    internal fun status(): MockResponse = StandInServer.json(buildJsonObject {
        put("platforms", JsonArray(platforms.values.map { p ->
            buildJsonObject {
                put("id", p.id); put("name", p.name); put("enabled", p.enabled); put("state", p.state)
                p.error?.let { put("error_message", it) }
                put("needs_attention", p.enabled && p.state in FAILED_STATES)
            }
        }))
    })

    /** `POST /api/messaging/platforms/{id}/test` (GatewayStandInTools.kt): ok while the bridge reports it connected. */
    @Synchronized
    internal fun test(id: String): MockResponse {
        val p = platforms[id] ?: return StandInServer.error(404, GatewayStandIn.NOT_FOUND)
        val ok = p.enabled && p.state == "connected"
        return StandInServer.json(buildJsonObject {
            put("ok", ok); put("state", p.state)
            put("message", if (ok) "${p.name} answered" else p.error ?: "${p.name} is not connected")
        })
    }

    /** The enabled platforms as cron delivery targets: id to name. */
    @Synchronized
    internal fun targets(): List<Pair<String, String>> = platforms.values.filter { it.enabled }.map { it.id to it.name }

    private companion object {
        val FAILED_STATES = setOf("failed", "error")
    }
}
