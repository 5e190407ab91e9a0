/*
 * Watches the list's first visible index and hands each new value to a collector that holds the
 * pill count state.
 */
package com.elderex.client.ui.sessions

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

suspend fun needsYouPillEffect(
    sessionsListState: LazyListState,
    needsYouPill: MutableState<Int>,
) {
    // This collection does not return on its own, so it runs until the calling coroutine is
    // cancelled.
    snapshotFlow { sessionsListState.firstVisibleItemIndex }
        .collect(NeedsYouPillCollector(needsYouPill))
}
