/*
 * Passes its arguments to recoverLiveHandle and returns that call's nullable result.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.progress.SessionRuntimeKey

private suspend fun ChatViewModel.handleLiveHandle(id: String, profile: String, key: SessionRuntimeKey): String? =
    recoverLiveHandle(id, profile, key)
