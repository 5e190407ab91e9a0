/*
 * Stabilizes an existing message for streaming, using whatever placeholder value the State holds
 * when called.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.State

import com.elderex.client.domain.ChatMessage

private fun stabilizeExistingMessage(existing: ChatMessage, latestPlaceholder: State<String>): ChatMessage =
    existing.stabilizedForStreaming(latestPlaceholder.value)
