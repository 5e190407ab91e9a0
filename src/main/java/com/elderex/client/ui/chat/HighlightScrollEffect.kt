/*
 * Scrolls the list to the highlighted message unless that item is already visible.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import com.elderex.client.domain.ChatMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun highlightScrollEffect(
    highlightIndex: Int?,
    displayMessages: List<ChatMessage>,
    listState: LazyListState
) {
    val targetIndex = highlightIndex ?: return
    // Counts from the end plus one; e.g. 10 messages and highlight 2 give 9 - 2 + 1 = 8.
    val listIndex = displayMessages.lastIndex - targetIndex + 1
    if (listIndex < 0) return
    try {
        val visible = listState.layoutInfo.visibleItemsInfo.any { it.index == listIndex }
        if (!visible) listState.scrollToItem(listIndex)
    } catch (e: CancellationException) {
        // Rethrows only if this coroutine was cancelled; an interrupted scroll alone is swallowed.
        currentCoroutineContext().ensureActive()
    }
}
