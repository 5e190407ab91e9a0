/*
 * Bundles the conversation turns and link word into a suspending prepareChatSearch call. The query
 * is read from state at each invocation, so every search uses the latest text.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableState
import com.elderex.client.domain.ChatMessage

internal class PrepareChatSearchLambda(
    private val conversationTurns: List<ChatMessage>,
    private val searchLinkWord: String,
    private val query: MutableState<String>,
) {
    suspend operator fun invoke(): PreparedChatSearch =
        prepareChatSearch(
            conversationTurns,
            query.value,
            searchLinkWord,
        )
}
