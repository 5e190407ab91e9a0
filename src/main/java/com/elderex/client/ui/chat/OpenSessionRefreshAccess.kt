package com.elderex.client.ui.chat

/**
 * Re-checks the viewed session's access once.
 */
internal suspend fun openSessionRefreshAccess(model: ChatViewModel, id: String, profile: String) {
    // Unlike the best-effort loaders, failures here propagate to the caller.
    model.refreshSessionAccess(id, profile, null)
}
