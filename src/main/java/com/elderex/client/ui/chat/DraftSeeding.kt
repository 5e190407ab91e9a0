package com.elderex.client.ui.chat

import com.elderex.client.data.repository.DraftSnapshot
import com.elderex.client.share.PendingShare

/**
 * Seeds the saved draft into the composer once this thread's draft has
 * loaded. Does nothing if the stored session has changed meanwhile. If the
 * user already typed and there is no non-blank shared text, the composer
 * is only marked as seeded.
 */
internal suspend fun ChatViewModel.seedDraft(
    drafts: DraftSnapshot,
    token: String,
    sessionId: String,
    pendingShare: PendingShare?,
) {
    val saved = drafts.read(token)
    // The read suspends, so the stored session may have switched meanwhile; seeding then would put
    // another thread's draft in this composer.
    if (storedSessionId != sessionId) return
    // Typed text wins over the saved draft, but non-blank shared text still goes through.
    if (draftTouched && pendingShare?.text.isNullOrBlank()) {
        draftSeeded = true
        return
    }
    // A null seed leaves the current initial draft in place.
    val seed = composerSeed(saved, pendingShare?.text)
    if (seed != null) {
        _initialDraft.value = seed
    }
    draftSeeded = true
}
