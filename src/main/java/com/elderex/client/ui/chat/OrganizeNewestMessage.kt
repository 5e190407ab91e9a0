/*
 * Returns the newest message as transformed by its organizedForDisplay method.
 */
package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatMessage

private fun organizeNewestMessage(newest: ChatMessage): ChatMessage =
    newest.organizedForDisplay()
