package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatMessage

/**
 * Organizes each message of the raw history for display.
 */
internal fun openSessionOrganizedHistory(rawHistory: List<ChatMessage>): List<ChatMessage> =
    rawHistory.map { organizedForDisplay(it) }
