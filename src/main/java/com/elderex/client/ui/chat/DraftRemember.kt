package com.elderex.client.ui.chat

import com.elderex.client.data.repository.DraftSnapshot
import kotlinx.coroutines.delay

/**
 * Persist the composer's draft as the user types (debounced).
 */
internal suspend fun rememberDraft(drafts: DraftSnapshot, token: String, text: String) {
    // Debounce before saving.
    delay(400L)
    // Cancelling during the delay skips this save, so only the last text in a burst is written.
    drafts.save(token, text)
}
