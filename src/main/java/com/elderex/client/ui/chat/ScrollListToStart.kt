/*
 * Jumps the lazy list, without animation, to its first item.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollListToStart(state: LazyListState) {
    state.scrollToItem(index = 0)
}
