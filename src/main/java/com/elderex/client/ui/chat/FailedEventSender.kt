/*
 * Reports a failure with the session's latest text, unless the session was cancelled.
 */
package com.elderex.client.ui.chat

internal class FailedEventSender(
    private val session: DoubaoVoiceSession,
    private val reported: VoiceFailure,
) {
    suspend fun run() {
        if (!session.cancelled.get()) {
            session.onEvent(VoiceEvent.Failed(session.latestText, reported))
        }
    }
}
