/*
 * Reports sent and total audio bytes, each divided by 32 with integer division, unless cancelled;
 * 64,000 sent of 96,000 gives 2,000 of 3,000.
 */
package com.elderex.client.ui.chat

import kotlin.jvm.internal.Ref

internal class ProgressEventSender(
    private val session: DoubaoVoiceSession,
    private val sent: Ref.LongRef,
) {
    suspend fun run() {
        if (!session.cancelled.get()) {
            session.onEvent(
                VoiceEvent.Progress(
                    sent.element / 32L,
                    session.replay.bytes / 32L,
                ),
            )
        }
    }
}
