package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState

/**
 * Re-anchors a user who had scrolled up, BY EXACT POSITION: restores the
 * index and pixel offset captured in [target].
 */
internal suspend fun scrollToExact(
    listState: LazyListState,
    target: ChatExactRestoreTarget,
) {
    // Restores the pixel offset as well, so the row sits where it was.
    listState.scrollToItem(target.index, target.offset)
}
