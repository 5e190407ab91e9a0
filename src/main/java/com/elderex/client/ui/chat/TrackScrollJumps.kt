package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import com.elderex.client.data.diagnostics.DebugLog

/**
 * Diagnostic side-monitor that observes [LazyListState.firstVisibleItemIndex] and
 * logs anchor jumps: a move from a prior index > 3 back to an index <= 1. It
 * touches no scroll state; it only logs.
 *
 * The key of the first visible item and `isScrollInProgress` are logged as hints;
 * a jump is reported whether or not a scroll is in progress.
 */
internal suspend fun trackScrollJumps(listState: LazyListState) {
    // Starts at -1 so the first emitted index can never count as a jump; a jump needs a prior
    // index above 3.
    var lastIndex = -1
    snapshotFlow { listState.firstVisibleItemIndex }.collect { index ->
        if (lastIndex > 3 && index <= 1) {
            DebugLog.log(
                "anchor",
                "JUMP index $lastIndex->$index key=${listState.layoutInfo.visibleItemsInfo.firstOrNull()?.key} scrolling=${listState.isScrollInProgress}",
            )
        }
        // Updated on every emission, so a jump is reported once, not repeatedly while the list
        // stays near the top.
        lastIndex = index
    }
}
