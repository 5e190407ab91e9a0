// The files the agent delivers with a reply on the gateway stand-in.
package com.elderex.client.stubs

import java.net.URLConnection
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The reply delivers every stored file its prompt names by path (an upload, or a file the agent
 * wrote: [GatewayStandIn.rewriteFile]), as the turn's `attachments` `{path, name, mime_type, size}`;
 * the history keeps them with the turn, and `/api/files?path=` and the managed downloads serve them.
 */
internal fun JsonObject.delivering(prompt: String, files: Map<String, ByteArray>): JsonObject {
    val named = prompt.split(Regex("\\s+")).distinct().filter { it in files }
    if (named.isEmpty()) return this
    return JsonObject(this + ("attachments" to buildJsonArray {
        named.forEach { path ->
            add(buildJsonObject {
                put("path", path); put("name", path.substringAfterLast('/'))
                put("mime_type", URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream")
                put("size", files.getValue(path).size)
            })
        }
    }))
}
