package com.elderex.client.data.tts

import kotlinx.coroutines.flow.StateFlow

/** Controls text-to-speech playback and exposes whether it is speaking. */
interface TextToSpeechController {
    val speaking: StateFlow<Boolean>
    fun speak(text: String)
    fun stop()
}

/**
 * Fixed utterance id shared by every spoken text, so each new utterance is tracked under the same
 * id.
 */
private const val UTTERANCE_ID = "hermes-read-aloud"
