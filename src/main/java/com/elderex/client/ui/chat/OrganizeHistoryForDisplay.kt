package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatMessage

/** Organizes each raw history message for display. */
internal fun organizeHistoryForDisplay(
    raw: List<ChatMessage>,
): List<ChatMessage> = raw.map(ChatMessage::organizedForDisplay)
