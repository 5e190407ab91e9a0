/*
 * Delegates directly to organizedForDisplay on the newest message and returns its result.
 */
package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatMessage

internal fun organizedNewest(
    newest: ChatMessage
): ChatMessage = newest.organizedForDisplay()
