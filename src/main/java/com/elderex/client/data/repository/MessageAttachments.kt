package com.elderex.client.data.repository

import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull

/**
 * A turn's `attachments` as the gateway stores them: `{path, name?, mime_type?, size?}` each. An
 * image type makes it one of the turn's images, anything else a file card. The path is the id, so
 * the same turn read again (a refresh, an older page) maps to the same ids and nothing doubles.
 */
private fun JsonElement?.deliveries(): List<JsonObject> =
    (this as? JsonArray).orEmpty().filterIsInstance<JsonObject>().filter { it.text("path") != null }

private fun JsonObject.text(key: String): String? = (get(key) as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }

private fun JsonObject.isImage() = text("mime_type")?.startsWith("image/") == true

internal fun deliveredImages(attachments: JsonElement?): List<ChatImage> =
    attachments.deliveries().filter { it.isImage() }.map {
        val path = it.text("path")!!
        ChatImage(id = path, mimeType = it.text("mime_type"), remotePath = path)
    }

internal fun deliveredFiles(attachments: JsonElement?): List<ChatFile> =
    attachments.deliveries().filterNot { it.isImage() }.map {
        val path = it.text("path")!!
        ChatFile(
            id = path,
            name = it.text("name") ?: path.substringAfterLast('/'),
            mimeType = it.text("mime_type"),
            sizeBytes = (it["size"] as? JsonPrimitive)?.longOrNull,
            remotePath = path,
        )
    }
