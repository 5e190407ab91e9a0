/*
 * Each time scrolling stops, reports the first visible item's key, index and pixel offset to the
 * viewport controller.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun scrollingFlowEffect(
    listState: LazyListState,
    semanticViewport: ChatViewportController
) {
    snapshotFlow { listState.isScrollInProgress }
        .distinctUntilChanged()
        .collect { isScrolling ->
            if (!isScrolling) {
                val firstVisibleIndex = listState.firstVisibleItemIndex
                // The key is null when the item at that index is not among the laid-out items or
                // its key is not a String.
                val firstVisibleKey = listState.layoutInfo.visibleItemsInfo
                    .firstOrNull { it.index == firstVisibleIndex }
                    ?.key as? String
                semanticViewport.updateListPosition(
                    firstVisibleKey,
                    firstVisibleIndex,
                    listState.firstVisibleItemScrollOffset
                )
            }
        }
}
