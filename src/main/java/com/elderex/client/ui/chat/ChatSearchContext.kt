/*
 * Carries a chat search query, its current match, and per-message markdown ranges.
 */
package com.elderex.client.ui.chat

data class ChatSearchContext(
    val query: String,
    val currentMessageId: String?,
    val currentOccurrence: Int?,
    val markdownRanges: Map<String, List<IntRange>> = emptyMap(),
)
