package com.elderex.client.data.repository

import com.elderex.client.domain.ChatMessage

/** One page of history older than what the chat already shows. */
data class OlderHistoryPage(
    val messages: List<ChatMessage>,
)
