/*
 * Stabilizes a visible message for streaming, using the placeholder State's value as read at call
 * time.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.State

import com.elderex.client.domain.ChatMessage

private fun stabilizeCandidateMessage(visible: ChatMessage, latestPlaceholder: State<String>): ChatMessage =
    visible.stabilizedForStreaming(latestPlaceholder.value)
