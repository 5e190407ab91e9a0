/*
 * Applies stabilizedForStreaming to an existing message with the current placeholder text.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.State

import com.elderex.client.domain.ChatMessage

/**
 * The State is read when called, not captured earlier, so later placeholder changes are picked up.
 */
internal fun stabilizedWithLatestPlaceholder(
    existing: ChatMessage,
    latestPlaceholder: State<String>
): ChatMessage = existing.stabilizedForStreaming(
    latestPlaceholder.value
)
