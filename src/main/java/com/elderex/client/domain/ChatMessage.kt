package com.elderex.client.domain

import kotlinx.serialization.json.JsonElement

/**
 * One turn of a chat transcript. Only id, role and text are required: a local user turn starts
 * with no attachments and counts as SENT until the send path says otherwise.
 *
 * [serverId] is null until the gateway has stored the turn, so a streaming message with one is
 * shown in full at once. A null [deliveredImageIds] / [deliveredFileIds] means every attached
 * image or file counts as delivered. [attachments], [toolCalls], [citations] and [parts] keep the
 * gateway's JSON as sent, like MessageDto.toolCalls; the reveal loops clear them while a stream
 * starts.
 */
data class ChatMessage(
    val id: String,
    val role: Role,
    val text: String,
    val images: List<ChatImage> = emptyList(),
    val files: List<ChatFile> = emptyList(),
    val isStreaming: Boolean = false,
    val isError: Boolean = false,
    val timestamp: Long? = null,
    val delivery: DeliveryState = DeliveryState.SENT,
    val serverId: String? = null,
    val displayKind: String? = null,
    val deliveredImageIds: Set<String>? = null,
    val deliveredFileIds: Set<String>? = null,
    val reasoning: String = "",
    val attachments: List<JsonElement> = emptyList(),
    val toolCalls: List<JsonElement> = emptyList(),
    val citations: List<JsonElement> = emptyList(),
    val parts: List<JsonElement> = emptyList(),
)

/** Who spoke a turn. */
enum class Role { USER, ASSISTANT, SYSTEM }

/**
 * Outcome of sending a user turn. UNCONFIRMED: the send went out but no receipt came back, so the
 * bubble offers a re-check. UNDELIVERABLE: the session is gone, so a retry cannot help.
 */
enum class DeliveryState { SENT, UNCONFIRMED, FAILED, UNDELIVERABLE }
