package com.elderex.client.data.network

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * An event from the gateway, built from the event params:
 *
 *   { "type": "<EventType>", "session_id": "<sid>", "payload": { … } }
 *
 * The session id is taken from the first non-blank of the stored and plain
 * session id keys (snake_case and camelCase), looking in `payload` before
 * the params themselves.
 */
data class ServerEvent(
    val type: String,
    val sessionId: String?,
    val payload: JsonObject,
    val payloadIsObject: Boolean = true,
) {
    companion object {
        fun from(params: JsonObject): ServerEvent {
            // A missing type becomes "unknown"; a non-primitive type value makes jsonPrimitive
            // throw.
            val type = params["type"]?.jsonPrimitive?.content ?: "unknown"
            // A missing or non-object payload is replaced by an empty object.
            val payload = params["payload"] as? JsonObject ?: JsonObject(emptyMap())
            // Stored ids outrank plain ones; a null, non-primitive or blank value falls through to
            // the next key, and none found gives null.
            val sessionId = listOf<JsonElement?>(
                payload["stored_session_id"],
                params["stored_session_id"],
                payload["storedSessionId"],
                params["storedSessionId"],
                payload["session_id"],
                params["session_id"],
                payload["sessionId"],
                params["sessionId"],
            ).firstNotNullOfOrNull { element ->
                (element as? JsonPrimitive)?.contentOrNull?.takeIf(String::isNotBlank)
            }
            return ServerEvent(
                type = type,
                sessionId = sessionId,
                payload = payload,
                // Only a "gateway.ready" event without an object payload is flagged.
                payloadIsObject = type != "gateway.ready" || params["payload"] is JsonObject,
            )
        }
    }
}
