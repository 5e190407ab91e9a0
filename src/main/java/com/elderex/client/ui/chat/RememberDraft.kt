/*
 * After a 400 ms pause, saves the draft text under the token.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.repository.DraftSnapshot
import kotlinx.coroutines.delay

internal suspend fun ChatViewModel.rememberDraft(
    editor: ChatViewModel.UnsentComposerState?,
    text: String,
    attachments: List<PendingAttachment>,
    drafts: DraftSnapshot,
    token: String
) {
    delay(400)
    // Composer state is saved first, only if this editor is still current and no recovery error is
    // set.
    if (editor != null && unsentComposer === editor && _composerRecoveryError.value == null) {
        saveUnsentComposer(editor, text, attachments).join()
    }
    drafts.save(token, text)
}
