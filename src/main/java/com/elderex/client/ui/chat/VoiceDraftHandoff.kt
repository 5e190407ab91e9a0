package com.elderex.client.ui.chat

import com.elderex.client.data.repository.DraftSnapshot

/**
 * Saves the voice transcript to the token-keyed draft and verifies that it was written.
 */
internal class VoiceDraftHandoff(
    private val drafts: DraftSnapshot,
    private val token: String,
    private val text: String
) {
    suspend fun persist() {
        drafts.save(token, text)
        // A missing draft reads as empty, so an empty transcript passes this check even if nothing
        // was stored.
        if ((drafts.read(token) ?: "") != text) throw IllegalStateException("voice draft handoff incomplete")
    }
}
