/*
 * Maps each history message through organizedForDisplay, keeping order and count.
 */
package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatMessage

fun organizedHistory(rawHistory: List<ChatMessage>): List<ChatMessage> =
    rawHistory.map { organizedForDisplay(it) }
