/*
 * Reports whether a message list holds at least one entry; an empty list gives false.
 */
package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatMessage

private fun hasEntryMessages(
    messages: List<ChatMessage>
): Boolean = messages.isNotEmpty()
