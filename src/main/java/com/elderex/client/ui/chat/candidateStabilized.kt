/*
 * Passes the visible message through stabilizedForStreaming using the placeholder text.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.State

import com.elderex.client.domain.ChatMessage

/**
 * latestPlaceholder.value is read on each call, so each call uses the current placeholder string.
 */
internal fun candidateStabilized(
    visible: ChatMessage,
    latestPlaceholder: State<String>
): ChatMessage =
    visible.stabilizedForStreaming(
        latestPlaceholder.value
    )
