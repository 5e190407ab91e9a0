package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import com.elderex.client.domain.ChatMessage
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Animates the list to the row for [highlightIndex], mapped from a history
 * index into the list's index space. No pixel offset is passed.
 *
 * An interrupted scroll is tolerated; cancellation of the calling coroutine
 * itself is still propagated.
 */
internal suspend fun scrollToHighlight(
    highlightIndex: Int?,
    displayMessages: List<ChatMessage>,
    listState: LazyListState,
) {
    val historyIdx = highlightIndex ?: return
    // Maps history index to list index; with lastIndex 9, history index 2 gives 8. A history index
    // past lastIndex + 1 goes negative and is skipped.
    val targetIdx = displayMessages.lastIndex - historyIdx + 1
    if (targetIdx >= 0) {
        try {
            listState.animateScrollToItem(targetIdx)
        } catch (e: CancellationException) {
            // Rethrows only if this coroutine itself was cancelled; an interrupted animation is
            // swallowed.
            coroutineContext.ensureActive()
        }
    }
}
