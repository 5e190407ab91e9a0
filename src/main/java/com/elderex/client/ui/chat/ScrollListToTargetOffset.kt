/*
 * Restores the exact position: jumps to target.index, scrolled target.offset pixels into that
 * item.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollListToTargetOffset(
    state: LazyListState,
    target: ChatExactRestoreTarget,
) {
    state.scrollToItem(index = target.index, scrollOffset = target.offset)
}
