/*
 * Drains scroll-to-bottom requests from a channel and jumps the list to item 0 for each one, so an
 * interrupted scroll does not stop later requests.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun CoroutineScope.collectBottomRequests(
    bottomRequests: Channel<Unit>,
    listState: LazyListState,
) {
    for (unit in bottomRequests) {
        try {
            listState.scrollToItem(0)
        } catch (exception: CancellationException) {
            // Rethrows only if this collector itself was cancelled; a scroll cancelled for any
            // other reason is dropped.
            currentCoroutineContext().ensureActive()
        }
    }
}
