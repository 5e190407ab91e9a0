/*
 * Maps each raw history message through organizedForDisplay, keeping their order.
 */
package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatMessage

internal class ChatViewModelStartManualRefreshOrganizedHistory(
    private val rawHistory: List<ChatMessage>,
) {
    operator fun invoke(): List<ChatMessage> {
        return rawHistory.map(::organizedForDisplay)
    }
}
