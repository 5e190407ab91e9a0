/*
 * Delivers the final text with the session's limited flag, skipped once cancelled.
 */
package com.elderex.client.ui.chat

internal class FinalEventSender(
    private val session: DoubaoVoiceSession,
    private val text: String,
) {
    suspend fun run() {
        if (!session.cancelled.get()) session.onEvent(VoiceEvent.Final(text, session.limited.get()))
    }
}
