package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatMessage

/** Local find-in-history projection. */
internal data class PreparedChatSearch(
    val query: String,
    val messages: List<ChatMessage>,
    val hits: List<SearchHit>,
    val markdownRanges: Map<String, List<IntRange>>
)
