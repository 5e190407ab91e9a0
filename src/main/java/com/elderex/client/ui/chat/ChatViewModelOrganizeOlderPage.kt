package com.elderex.client.ui.chat

import com.elderex.client.data.repository.OlderHistoryPage
import com.elderex.client.domain.ChatMessage

/** Organizes every message of an older history page for display. */
internal fun organizeOlderPage(page: OlderHistoryPage): List<ChatMessage> =
    page.messages.map { it.organizedForDisplay() }
