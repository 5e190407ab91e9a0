package com.elderex.client.ui.chat

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState

/**
 * Negates the correction, so a correction of 12f scrolls by -12 pixels.
 */
internal suspend fun scrollListByCorrection(
    state: LazyListState,
    correction: Float,
) {
    // Scroll in the opposite direction of the correction.
    state.scrollBy(-correction)
}
