package com.elderex.client.ui.chat

import com.elderex.client.data.progress.SessionRuntimeKey

/**
 * Recovers the live handle of this session; returns the recovered handle, or null if there was none.
 */
internal suspend fun openSessionRecoverHandle(
    model: ChatViewModel,
    id: String,
    profile: String,
    key: SessionRuntimeKey,
): String? =
    model.recoverLiveHandle(id, profile, key)
