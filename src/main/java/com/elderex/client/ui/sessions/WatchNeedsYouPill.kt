/*
 * Resets the NeedsYou pill count to zero whenever the sessions list's first visible item becomes
 * index 0.
 */
package com.elderex.client.ui.sessions

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

internal suspend fun watchNeedsYouPill(
    sessionsListState: LazyListState,
    needsYouPill: MutableState<Int>,
) {
    // Emits each new first-visible index, and collection suspends until the coroutine is
    // cancelled.
    snapshotFlow { sessionsListState.firstVisibleItemIndex }
        .collect(NeedsYouPillCollector(needsYouPill))
}
