package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatMessage

/** Organizes every stored message for display. */
internal fun List<ChatMessage>.organizedForDisplay(): List<ChatMessage> =
    map { it.organizedForDisplay() }
