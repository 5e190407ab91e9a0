/*
 * A sealed set of events for one voice session, so a `when` over them can cover every case without
 * an else branch.
 */
package com.elderex.client.ui.chat

sealed interface VoiceEvent {
    data object Started : VoiceEvent
    data class Progress(val sentMs: Long, val totalMs: Long) : VoiceEvent
    data class Partial(val text: String) : VoiceEvent
    data class Final(val text: String, val limited: Boolean = false) : VoiceEvent
    data object LimitReached : VoiceEvent
    /**
     * A failure still carries any text recognized before it, along with its cause.
     */
    data class Failed(val partialText: String, val reason: VoiceFailure) : VoiceEvent
    data class Degraded(val reason: VoiceFailure) : VoiceEvent
}
