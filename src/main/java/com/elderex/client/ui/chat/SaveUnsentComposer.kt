/*
 * Saves an unsent message's composer by reading every stored record for the token and updating the
 * one whose message id matches the editor. A null token or no matching record makes it return
 * without writing.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.repository.UnsentComposer

internal suspend fun ChatViewModel.saveUnsentComposer(
    token: String?,
    editor: ChatViewModel.UnsentComposerState,
    text: String,
    attachments: List<PendingAttachment>,
) {
    val auth = token ?: return
    val records = unsentStore.readAll(auth)
    val current = records.firstOrNull { it.messageId == editor.messageId } ?: return
    val empty = text.isBlank() && attachments.isEmpty()
    // A withdrawn composer with nothing left in it is removed instead of saved.
    if (editor.withdrawn && empty) {
        unsentStore.clearMessage(auth, editor.messageId)
        // Reference equality clears only this exact editor state, leaving any other composer state
        // held by the view model in place.
        if (unsentComposer === editor) unsentComposer = null
        return
    }
    val now = System.currentTimeMillis()
    unsentStore.save(
        current.copy(
            updatedAt = now,
            composer = UnsentComposer(
                withdrawn = editor.withdrawn,
                text = text,
                attachments = attachments.size,
                attachmentMeta = stageUnsentAttachments(attachments),
            ),
        )
    )
}
