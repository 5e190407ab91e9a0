package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState

/**
 * Scrolls the list to item 0 with no offset.
 */
internal suspend fun scrollToTop(listState: LazyListState) {
    // Jumps without animation and lands at offset 0.
    listState.scrollToItem(0)
}
