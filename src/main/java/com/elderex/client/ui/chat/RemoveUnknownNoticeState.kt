/*
 * Drops an unconfirmed message from a session's stored chat, mirroring it on screen when active.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.DeliveryState
import kotlinx.coroutines.flow.update

internal suspend fun ChatViewModel.removeUnknownNoticeState(
    token: String,
    messageId: String,
    key: SessionRuntimeKey
) {
    removedUnknownNotices += token to messageId
    runtimeStore.updateChat(key) { it.removeUnconfirmedMessage(messageId) }
    // UI state and delivery recovery change only while key and token match the active session.
    if (runtimeKey == key && unsentToken == token) {
        runtimeStore.runtimes.value[key]?.chat?.let { _state.value = it }
        _deliveryRecovery.update { it - messageId }
    }
}

/**
 * Only an UNCONFIRMED copy without a server id is removed; others sharing the id stay.
 */
private fun ChatUiState.removeUnconfirmedMessage(messageId: String): ChatUiState =
    copy(messages = messages.filterNot { message ->
        message.id == messageId &&
            message.serverId == null &&
            message.delivery == DeliveryState.UNCONFIRMED
    })
