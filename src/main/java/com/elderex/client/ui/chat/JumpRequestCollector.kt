/*
 * Handles turn jump requests in order: aligns the item's top to the inset, then marks the anchor
 * to flash.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun CoroutineScope.collectJumpRequests(
    jumpRequests: Channel<TurnJumpRequest>,
    listState: LazyListState,
    turnTopInsetPx: Int,
    jumpFlashIndex: MutableState<Int?>,
    jumpFlashTick: MutableState<Long>,
) {
    for (request in jumpRequests) {
        try {
            listState.alignItemTopToViewport(request.listIndex, turnTopInsetPx)
            jumpFlashIndex.value = request.anchorIndex
            // A fresh tick lets observers retrigger the flash when the same anchor index is jumped
            // to twice.
            jumpFlashTick.value = System.nanoTime()
        } catch (exception: CancellationException) {
            // A cancelled alignment skips the flash, and the loop moves on to the next request.
            currentCoroutineContext().ensureActive()
        }
    }
}
