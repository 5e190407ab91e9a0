package com.elderex.client.data.repository

import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull

/*
 * A stored turn lists what it delivered under `attachments`, each `{kind, path, name, mime_type, size}`
 * with a gateway file path. An image (by kind or type) becomes a ChatImage, anything else a ChatFile;
 * the path is the id, so a reload keeps the ids the viewer and the download tasks know.
 */

/** The turn's images, in the gateway's order. */
internal fun List<JsonElement>.attachedImages(): List<ChatImage> = mapNotNull { element ->
    element.attachment()?.takeIf { it.isImage }?.let { ChatImage(id = it.path, mimeType = it.mimeType, remotePath = it.path) }
}

/** The turn's other files, in the gateway's order. */
internal fun List<JsonElement>.attachedFiles(): List<ChatFile> = mapNotNull { element ->
    element.attachment()?.takeUnless { it.isImage }?.let {
        ChatFile(it.path, it.name ?: it.path.substringAfterLast('/'), it.mimeType, it.size, remotePath = it.path)
    }
}

private class Attachment(val path: String, val name: String?, val mimeType: String?, val size: Long?, kind: String?) {
    val isImage = kind == "image" || (kind == null && mimeType?.startsWith("image/") == true)
}

private fun JsonElement.attachment(): Attachment? {
    val item = this as? JsonObject ?: return null
    fun text(key: String) = (item[key] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
    val path = text("path") ?: return null
    return Attachment(path, text("name"), text("mime_type"), (item["size"] as? JsonPrimitive)?.longOrNull, text("kind"))
}
