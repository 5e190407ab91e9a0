package com.elderex.client.data.repository

import kotlinx.serialization.Serializable

/**
 * Serializable record for one unsent message.
 * Every field has a default, so a record decodes even when fields are missing.
 */
@Serializable
data class UnsentRecord(
    val v: Int = 3,
    val token: String = "",
    val messageId: String = "",
    val text: String = "",
    val code: String = "",
    val retryable: Boolean = true,
    val attachments: Int = 0,
    val attachmentMeta: List<UnsentAttachment> = emptyList(),
    val updatedAt: Long = 0L,
    val composer: UnsentComposer? = null,
    val deliveryUnconfirmed: Boolean = false,
    val conversation: PendingSendConversation? = null,
    /** Set while a locally created session waits for the server to confirm it. */
    val awaitingCreation: Boolean = false,
)
