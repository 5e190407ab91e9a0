/*
 * Logs a diagnostic whenever the first visible index jumps from above 3 to 1 or less.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import com.elderex.client.data.diagnostics.DebugLog

internal suspend fun firstIndexFlowEffect(listState: LazyListState) {
    // -1 means no index seen yet, so the first emission never logs.
    var prev = -1
    snapshotFlow { listState.firstVisibleItemIndex }.collect { idx ->
        if (prev > 3 && idx <= 1) {
            DebugLog.log(
                "anchor",
                "JUMP index $prev->$idx key=${listState.layoutInfo.visibleItemsInfo.firstOrNull()?.key} scrolling=${listState.isScrollInProgress}"
            )
        }
        prev = idx
    }
}
