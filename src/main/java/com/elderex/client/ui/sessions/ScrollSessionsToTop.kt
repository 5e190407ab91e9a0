package com.elderex.client.ui.sessions

import androidx.compose.foundation.lazy.LazyListState

/**
 * Sessions list scroll-to-top suspend function.
 */
internal suspend fun scrollSessionsToTop(sessionsListState: LazyListState) {
    // Animates to index zero, suspending until the scroll ends or is cancelled.
    sessionsListState.animateScrollToItem(0)
}
