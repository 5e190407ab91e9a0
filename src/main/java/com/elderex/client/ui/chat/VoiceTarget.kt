package com.elderex.client.ui.chat

/** Center and hit radius of one gesture target. */
data class VoiceTarget(
    val action: VoiceReleaseAction,
    val centerX: Float,
    val centerY: Float,
    val radius: Float,
)
