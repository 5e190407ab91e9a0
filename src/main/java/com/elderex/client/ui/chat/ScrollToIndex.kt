package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState

/**
 * Restores the list to the index of [target], ignoring its pixel offset.
 */
internal suspend fun scrollToIndex(
    listState: LazyListState,
    target: ChatExactRestoreTarget,
) {
    // Offset is dropped, so the item's top aligns with the viewport.
    listState.scrollToItem(target.index)
}
