package com.elderex.client.ui.chat

import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.channels.Channel

internal suspend fun scrollToBottomEffect(
    scrollToBottomTick: Long,
    bottomRequests: Channel<Unit>
) {
    // A tick of zero or less means no scroll was requested.
    if (scrollToBottomTick <= 0L) return
    // Wait two frames before requesting the scroll to the bottom.
    withFrameNanos {}
    withFrameNanos {}
    bottomRequests.trySend(Unit)
}
