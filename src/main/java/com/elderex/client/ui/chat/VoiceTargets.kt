package com.elderex.client.ui.chat

/** Where the hold-to-talk gesture's two release targets stand on screen while recording. */
data class VoiceTargets(
    val cancel: VoiceTarget,
    val edit: VoiceTarget,
)
