package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.Role

/**
 * The assistant's turn answering the newest prompt, the one a reply streams into; null while the
 * newest prompt has no answer yet (an earlier reply is history, never revealed again).
 */
internal fun latestAssistantTurnSource(messages: List<ChatMessage>): ChatMessage? {
    for (index in messages.indices.reversed()) {
        val message = messages[index]
        if (message.role == Role.USER) return null
        if (message.role == Role.ASSISTANT) return message
    }
    return null
}

/**
 * How many characters the next 64 ms tick shows: an eighth of what is still hidden, at least
 * [MIN_REVEAL_STEP], so a long backlog catches up within about half a second and a slow stream
 * still reads as typing.
 */
internal fun nextRevealCount(revealed: Int, fullLength: Int): Int {
    if (revealed >= fullLength) return fullLength
    val hidden = fullLength - revealed
    return revealed + maxOf(MIN_REVEAL_STEP, hidden / 8).coerceAtMost(hidden)
}

private const val MIN_REVEAL_STEP = 3

/** [count] clamped to [text], moved back one when it would split a surrogate pair. */
internal fun surrogateSafeCut(text: String, count: Int): Int {
    val cut = count.coerceIn(0, text.length)
    return if (cut in 1 until text.length && text[cut - 1].isHighSurrogate()) cut - 1 else cut
}

/**
 * The tail to show next: [candidate], unless it would blank a turn whose text already shows (a
 * snapshot taken while the source was briefly empty), then the shown [currentTail] stays.
 */
internal fun retainVisibleStreamingSnapshot(currentTail: ChatMessage?, candidate: ChatMessage): ChatMessage? =
    if (currentTail != null && currentTail.id == candidate.id && candidate.text.isBlank() && currentTail.text.isNotBlank()) currentTail
    else candidate

/**
 * What the first presentation can decide without waiting for the layout: true once there is
 * nothing to lay out (or it was already decided), false while the first history is still
 * loading with nothing to show, null when the shown turns must settle first.
 */
internal fun immediatePresentationDecision(
    initialPresentationReady: Boolean,
    isGenerating: Boolean,
    historyLoading: Boolean,
    historyLoaded: Boolean,
    hasMessages: Boolean,
): Boolean? = when {
    initialPresentationReady -> true
    hasMessages -> null
    !historyLoaded -> if (historyLoading || isGenerating) false else null
    else -> !isGenerating
}
