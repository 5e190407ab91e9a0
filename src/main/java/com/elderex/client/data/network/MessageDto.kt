/*
 * Holds one message record exchanged as JSON through kotlinx.serialization, with SerialName
 * mapping the snake_case keys to Kotlin properties.
 */
package com.elderex.client.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Only role lacks a default, so decoding fails when that key is missing, while any other absent
 * key becomes null. Content and displayContent are read through MessageContentSerializer rather
 * than the plain string serializer. AbsorbedMessageUids, toolCalls and attachments stay raw
 * JsonElement, so they accept any JSON shape, while displayMetadata must be a JSON object.
 */
@Serializable
data class MessageDto(
    val id: Int? = null,
    val role: String,
    @Serializable(with = MessageContentSerializer::class)
    val content: String? = null,
    val timestamp: Double? = null,
    @SerialName("created_at")
    val createdAt: String? = null,
    @SerialName("display_content")
    @Serializable(with = MessageContentSerializer::class)
    val displayContent: String? = null,
    @SerialName("message_uid")
    val messageUid: String? = null,
    @SerialName("absorbed_message_uids")
    val absorbedMessageUids: JsonElement? = null,
    @SerialName("display_kind")
    val displayKind: String? = null,
    @SerialName("display_metadata")
    val displayMetadata: JsonObject? = null,
    val reasoning: String? = null,
    @SerialName("reasoning_content")
    val reasoningContent: String? = null,
    @SerialName("tool_calls")
    val toolCalls: JsonElement? = null,
    @SerialName("tool_call_id")
    val toolCallId: String? = null,
    @SerialName("tool_name")
    val toolName: String? = null,
    @SerialName("hr_preview")
    val historyPreview: HistoryPreviewDto? = null,
    /** The files and images the turn delivered, as the gateway sent them (MessageAttachments.kt reads them). */
    val attachments: JsonElement? = null,
)
