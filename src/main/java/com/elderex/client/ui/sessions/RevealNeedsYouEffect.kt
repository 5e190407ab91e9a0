package com.elderex.client.ui.sessions

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

/**
 * Records the current NeedsYou session ids and, once a previous set is known, either
 * scrolls the sessions list to the top or shows the NeedsYou pill.
 */
internal suspend fun revealNeedsYouEffect(
    needsYouIds: Set<String>,
    sessionsListState: LazyListState,
    revealedNeedsYou: MutableState<Set<String>?>,
    needsYouPill: MutableState<Int>,
) {
    val previous = revealedNeedsYou.value
    revealedNeedsYou.value = needsYouIds
    // An empty set hides the pill, even on that first run.
    if (needsYouIds.isEmpty()) needsYouPill.value = 0
    // A first run with no previous set only records the baseline, so opening the screen never
    // scrolls or shows the pill.
    if (previous == null) return
    when (
        needsYouRevealAction(
            previous,
            needsYouIds,
            sessionsListState.firstVisibleItemIndex,
            sessionsListState.isScrollInProgress,
        )
    ) {
        NeedsYouReveal.SCROLL_TO_TOP -> sessionsListState.animateScrollToItem(0)
        NeedsYouReveal.SHOW_PILL -> needsYouPill.value = needsYouIds.size
        NeedsYouReveal.NONE -> Unit
    }
}
