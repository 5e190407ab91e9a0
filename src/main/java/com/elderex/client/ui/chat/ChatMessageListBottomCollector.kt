package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

suspend fun chatMessageListBottomCollector(bottomRequests: Channel<Unit>, listState: LazyListState) {
    // Requests carry no data; each one only triggers a scroll to item 0, in arrival order.
    for (request in bottomRequests) {
        try {
            listState.scrollToItem(0)
        } catch (e: CancellationException) {
            // An interrupted scroll is ignored; only stop if the collector itself was cancelled.
            currentCoroutineContext().ensureActive()
        }
    }
}
