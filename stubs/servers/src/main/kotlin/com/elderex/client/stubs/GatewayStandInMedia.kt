// What a reply of the gateway stand-in delivers: the stored files its prompt names, as the turn's attachments.
package com.elderex.client.stubs

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * [answer] with `attachments` `[{kind, path, name, mime_type, size}]`: every word of [prompt] that is the path of a
 * stored file (an agent's output the test put in place with `rewriteFile`), once each. An image type is kind
 * `image`, anything else `file`; the bytes are served from `/api/files?path=`.
 */
internal fun withDelivered(answer: JsonObject, prompt: String, files: Map<String, ByteArray>, contentType: (String) -> String): JsonObject {
    val named = prompt.split(Regex("\\s+")).filter { it in files }.distinct()
    if (named.isEmpty()) return answer
    val attachments = buildJsonArray {
        named.forEach { path ->
            val type = contentType(path)
            add(buildJsonObject {
                put("kind", if (type.startsWith("image/")) "image" else "file"); put("path", path)
                put("name", path.substringAfterLast('/')); put("mime_type", type); put("size", files.getValue(path).size)
            })
        }
    }
    return JsonObject(answer + ("attachments" to attachments))
}
