/*
 * For a positive tick, waits two frames and then queues one scroll-to-bottom request.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.channels.Channel

internal suspend fun sendScrollToBottom(
    scrollToBottomTick: Long,
    bottomRequests: Channel<Unit>,
) {
    if (scrollToBottomTick <= 0L) return
    withFrameNanos { }
    withFrameNanos { }
    // trySend does not suspend, and its result is not checked.
    bottomRequests.trySend(Unit)
}
