package com.elderex.client.ui.chat

/** Refreshes the current reasoning setting. */
internal suspend fun openSessionRefreshReasoning(model: ChatViewModel) {
    // No runCatching here: any failure reaches the caller.
    model.refreshReasoning()
}
