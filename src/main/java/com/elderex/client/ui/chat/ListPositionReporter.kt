/*
 * Each time scrolling stops, records the list's resting position in the viewport controller as the
 * first visible item's key, index and pixel offset.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.FlowCollector

internal class ListPositionReporter(
    private val listState: LazyListState,
    private val semanticViewport: ChatViewportController,
) : FlowCollector<Boolean> {
    override suspend fun emit(scrolling: Boolean) {
        if (scrolling) return
        val firstIndex = listState.firstVisibleItemIndex
        val firstKey = listState.layoutInfo.visibleItemsInfo
            .firstOrNull { it.index == firstIndex }
            ?.key as? String
        semanticViewport.updateListPosition(
            firstKey,
            firstIndex,
            listState.firstVisibleItemScrollOffset,
        )
    }
}
