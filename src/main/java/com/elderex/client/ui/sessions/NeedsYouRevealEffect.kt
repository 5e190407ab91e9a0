/*
 * Stores the latest needs-you ids, then compares them with the previous set and the list's scroll
 * position to show a count pill, scroll to the top, or do nothing.
 */
package com.elderex.client.ui.sessions

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

suspend fun needsYouRevealEffect(
    needsYouIds: Set<String>,
    sessionsListState: LazyListState,
    revealedNeedsYou: MutableState<Set<String>?>,
    needsYouPill: MutableState<Int>,
) {
    val previous = revealedNeedsYou.value
    revealedNeedsYou.value = needsYouIds
    // An empty set clears the pill, even on the first run.
    if (needsYouIds.isEmpty()) needsYouPill.value = 0
    // On the first run no earlier set exists to compare against, so only the storing happens.
    if (previous == null) return
    when (needsYouRevealAction(
        previous,
        needsYouIds,
        sessionsListState.firstVisibleItemIndex,
        sessionsListState.isScrollInProgress,
    )) {
        NeedsYouReveal.SHOW_PILL -> needsYouPill.value = needsYouIds.size
        NeedsYouReveal.SCROLL_TO_TOP -> sessionsListState.animateScrollToItem(0)
        NeedsYouReveal.NONE -> Unit
    }
}
