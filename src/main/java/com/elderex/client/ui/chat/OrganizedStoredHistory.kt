/*
 * Maps each stored message through organizedForDisplay, keeping the list's length and order.
 */
package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatMessage

internal class OrganizedStoredHistory(
    private val stored: List<ChatMessage>
) {
    suspend fun organize(): List<ChatMessage> =
        stored.map { organizedForDisplay(it) }
}
