/*
 * Maps each cached message through organizedForDisplay, returning a list of equal length and
 * order.
 */
package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatMessage

internal class OrganizedCachedHistory(
    private val cachedHistory: List<ChatMessage>
) {
    suspend fun organize(): List<ChatMessage> =
        cachedHistory.map { organizedForDisplay(it) }
}
