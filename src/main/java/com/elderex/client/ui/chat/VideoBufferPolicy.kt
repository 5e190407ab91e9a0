package com.elderex.client.ui.chat

import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.upstream.DefaultAllocator

/**
 * Caps a player's forward buffer by buffered media time, scaled with the playback speed.
 */
object VideoBufferPolicy {
    const val SAMPLE_BYTES = 24 * 1024 * 1024

    /**
     * Max buffered media time at [speed], in ms: 8 s per unit of speed, with the speed clamped
     * to 1×..3×.
     */
    fun maxMediaMs(speed: Float): Long =
        (8000f * speed.coerceIn(1f, 3f)).toLong()

    /**
     * True when playback is not wanted, or when not buffering and the buffer either reaches the
     * end or holds at least 4 s of media (scaled by speed) ahead of the position.
     */
    fun mayPrecache(state: VideoPlayerState): Boolean =
        !state.wantsPlay ||
            (!state.buffering && state.duration > 0 &&
                (state.buffered >= state.duration || (state.buffered - state.position).toFloat() >= 4000f * state.speed))

    fun loadControl(): LoadControl {
        val allocator = DefaultAllocator(
            true,
            64 * 1024,
        )
        return object : DefaultLoadControl(
            allocator,
            2_000,
            2_000,
            24_000,
            24_000,
            750,
            750,
            1_500,
            1_500,
            SAMPLE_BYTES,
            false,
            false,
            0,
            false,
        ) {
            override fun shouldContinueLoading(parameters: LoadControl.Parameters): Boolean {
                val base = super.shouldContinueLoading(parameters)
                // This override can only stop loading earlier than the default control would. It
                // never resumes loading that the default control has stopped.
                if (!base) return false
                // bufferedDurationUs is in microseconds and maxMediaMs in milliseconds, hence the
                // × 1 000. At speed 2 the cap is 16 000 ms, or 16 000 000 µs. At speed 0.5 the
                // clamp gives 8 000 ms.
                return parameters.bufferedDurationUs < maxMediaMs(parameters.playbackSpeed) * 1_000L
            }
        }
    }
}
