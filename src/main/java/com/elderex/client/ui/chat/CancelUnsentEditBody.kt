package com.elderex.client.ui.chat

/**
 * Backs out of an in-place edit of an unsent message: a withdrawn message is
 * cleared, otherwise its pending edit is dropped from the stored record.
 */
internal suspend fun ChatViewModel.cancelUnsentEditBody(
    token: String?,
    editor: ChatViewModel.UnsentComposerState,
) {
    // Without a token or a stored record for this message there is nothing to undo.
    token ?: return
    val current = unsentStore.readAll(token)
        ?.firstOrNull { it.messageId == editor.messageId }
        ?: return
    if (editor.withdrawn) unsentStore.clearMessage(current.token, editor.messageId)
    else unsentStore.save(current.copy(composer = null))
}
