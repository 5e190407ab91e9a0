package com.elderex.client.ui.sessions

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Tracks pinned session reveals and scrolls the sessions list to the top when a new one arrives.
 */
internal suspend fun scrollToPinReveal(
    sessionsListState: LazyListState,
    pinReveals: State<Long>,
    handledPinReveals: MutableState<Long>,
) {
    val reveals = pinReveals.value
    // Marked handled before scrolling, so a cancelled scroll still counts this reveal and is not
    // retried.
    if (reveals != handledPinReveals.value) {
        handledPinReveals.value = reveals
        sessionsListState.animateScrollToItem(0)
    }
}
