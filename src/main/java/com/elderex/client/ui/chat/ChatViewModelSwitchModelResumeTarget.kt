/*
 * Returns the live handle recovered for the target's session and profile, passing the full key as
 * well.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.progress.SessionRuntimeKey

internal class ChatViewModelSwitchModelResumeTarget(
    private val model: ChatViewModel,
    private val target: SessionRuntimeKey,
) {
    suspend fun invokeSuspend(): String = model.recoverLiveHandle(target.sessionId, target.profile, target)
}
