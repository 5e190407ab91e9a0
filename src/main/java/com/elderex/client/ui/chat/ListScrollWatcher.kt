/*
 * Converts the list's scroll-in-progress flag into a flow of changes and passes each one to a
 * ListPositionReporter, so a position is recorded only once a scroll has ended.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun watchListScroll(
    listState: LazyListState,
    semanticViewport: ChatViewportController,
) {
    snapshotFlow { listState.isScrollInProgress }
        .distinctUntilChanged()
        .collect(ListPositionReporter(listState, semanticViewport))
}
