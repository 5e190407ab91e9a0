package com.elderex.client.ui.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Five minutes of recording, counted from the first received audio. */
const val VOICE_RECORDING_LIMIT_MS = 5 * 60_000L

/**
 * [audioReceived] starts the timer only once; [stop] cancels it and prevents a restart.
 */
class VoiceRecordingDeadline(
    private val scope: CoroutineScope,
    private val limitMs: Long = VOICE_RECORDING_LIMIT_MS,
    private val onLimit: () -> Unit,
) {
    private var timer: Job? = null
    private var ended = false

    @Synchronized
    fun audioReceived() {
        // Repeated audio never restarts the timer, and after stop nothing starts it again.
        if (ended || timer != null) return
        timer = scope.launch {
            delay(limitMs)
            // Runs on the scope's dispatcher, outside the lock; stop racing the delay may still
            // let this fire.
            onLimit()
        }
    }

    @Synchronized
    fun stop() {
        ended = true
        timer?.cancel()
        timer = null
    }
}
