// Gateway stand-in, settings pages: the environment variables of each profile, in memory.
package com.elderex.client.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/**
 * The routes of the settings pages, dispatched from [GatewayStandIn.route] under its lock:
 * `GET`/`PUT /api/env` and `POST /api/env/reveal`. A list shows values redacted; only reveal gives one whole.
 */
internal class GatewayStandInSettings(profiles: Collection<String>) {
    private val env = profiles.associateWith { LinkedHashMap<String, String>() }

    fun env(request: RecordedRequest, path: String, profile: String): MockResponse {
        val vars = env[profile] ?: return StandInServer.error(404, GatewayStandIn.NOT_FOUND)
        return when {
            path == "/api/env" && request.method == "GET" -> StandInServer.json(buildJsonObject {
                vars.forEach { (key, value) ->
                    put(key, buildJsonObject { put("is_set", true); put("redacted_value", redact(value)) })
                }
            })
            path == "/api/env" && request.method == "PUT" -> {
                val body = request.body()
                val key = body.text("key")?.takeIf { KEY.matches(it) } ?: return StandInServer.error(400, GatewayStandIn.BAD_REQUEST)
                vars[key] = body.text("value") ?: return StandInServer.error(400, GatewayStandIn.BAD_REQUEST)
                StandInServer.json(buildJsonObject { put("ok", true); put("key", key) })
            }
            path == "/api/env/reveal" && request.method == "POST" -> {
                val value = vars[request.body().text("key")] ?: return StandInServer.error(404, GatewayStandIn.NOT_FOUND)
                StandInServer.json(buildJsonObject { put("value", value) })
            }
            else -> StandInServer.error(405, GatewayStandIn.BAD_REQUEST)
        }
    }

    /** A setting as the gateway itself reads it (the voice input's speech service address). */
    fun value(profile: String, key: String): String? = env[profile]?.get(key)

    private fun RecordedRequest.body(): JsonObject = Json.parseToJsonElement(body.readUtf8().ifBlank { "{}" }) as JsonObject

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    /** Short values are hidden whole; longer ones keep their first and last two characters. */
    private fun redact(value: String): String = if (value.length < 8) "••••" else value.take(2) + "••••" + value.takeLast(2)

    private companion object {
        /** Shell-style names only: the gateway exports them into the agent's environment. */
        val KEY = Regex("[A-Za-z_][A-Za-z0-9_]*")
    }
}
