/*
 * Handles queued turn jumps in order, aligning each list item below the top inset before marking
 * its anchor to flash.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun chatMessageListJumpCollector(jumpRequests: Channel<TurnJumpRequest>, listState: LazyListState, turnTopInsetPx: Int, jumpFlashIndex: MutableState<Int>, jumpFlashTick: MutableState<Long>) {
    for (request in jumpRequests) {
        try {
            alignItemTopToViewport(listState, request.listIndex, turnTopInsetPx)
            // This line and the next are skipped when the scroll is cancelled, so an interrupted
            // jump shows no flash.
            jumpFlashIndex.value = request.anchorIndex
            // A fresh nanoTime value changes the tick even when the same anchor is jumped to
            // twice.
            jumpFlashTick.value = System.nanoTime()
        } catch (e: CancellationException) {
            // An interrupted scroll is ignored; only stop if the collector itself was cancelled.
            currentCoroutineContext().ensureActive()
        }
    }
}
