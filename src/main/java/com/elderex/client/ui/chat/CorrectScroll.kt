package com.elderex.client.ui.chat

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState

/**
 * Applies a scroll correction by scrolling the list by the negated
 * [correction] in pixels, rather than jumping to an item.
 */
internal suspend fun correctScroll(listState: LazyListState, correction: Float) {
    // Negated, so a positive correction scrolls the content backward by that many pixels.
    listState.scrollBy(-correction)
}
