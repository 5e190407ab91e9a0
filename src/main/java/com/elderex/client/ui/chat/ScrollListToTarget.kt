/*
 * Jumps to the target's item flush with the list start, ignoring target.offset.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollListToTarget(
    state: LazyListState,
    target: ChatExactRestoreTarget,
) {
    state.scrollToItem(index = target.index, scrollOffset = 0)
}
