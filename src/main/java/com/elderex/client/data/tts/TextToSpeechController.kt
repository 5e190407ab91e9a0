package com.elderex.client.data.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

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

/**
 * [TextToSpeechController] over the platform engine. Text asked for before the engine is ready is
 * kept and spoken once it is; a failed start leaves [speaking] false.
 */
class AndroidTextToSpeechController(context: Context) : TextToSpeechController {
    private val _speaking = MutableStateFlow(false)
    override val speaking: StateFlow<Boolean> = _speaking.asStateFlow()

    private var ready = false
    private var pending: String? = null

    private val engine: TextToSpeech = TextToSpeech(context.applicationContext) { status ->
        ready = status == TextToSpeech.SUCCESS
        pending?.takeIf { ready }?.let(::speak)
        pending = null
    }.apply {
        setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) { _speaking.value = true }
            override fun onDone(utteranceId: String?) { _speaking.value = false }
            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) { _speaking.value = false }
            override fun onStop(utteranceId: String?, interrupted: Boolean) { _speaking.value = false }
        })
    }

    override fun speak(text: String) {
        if (!ready) { pending = text; return }
        // QUEUE_FLUSH: a new text replaces whatever is being read.
        engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID)
    }

    override fun stop() {
        pending = null
        engine.stop()
        _speaking.value = false
    }
}
