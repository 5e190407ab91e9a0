/*
 * Wraps a Media3 player and mirrors its status into one immutable VideoPlayerState held in Compose
 * state. Player callbacks and the public methods both rebuild that state and report through the
 * constructor callbacks. A lease from `lease` is taken when playing or seeking. It is closed on
 * pause, end, close, or once a paused seek has shown its frame. After close every public method
 * returns at once.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import java.math.BigDecimal
import java.util.Locale

/**
 * Only these speeds can be selected; an initial speed outside the list falls back to 1.
 */
internal val VIDEO_SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f, 2.5f, 3f)
/**
 * Only these targets are accepted by beginBoost.
 */
internal val VIDEO_HOLD_SPEEDS = listOf(2f, 2.5f, 3f)

/** Steuert Medientransport, Geschwindigkeit, Priorität und Wiedergabefortschritt. */
internal class VideoPlayerController(
    val player: Player,
    initialPosition: Long,
    private val lease: () -> AutoCloseable?,
    private val savePosition: (Long) -> Unit,
    private val playIntent: (Boolean) -> Unit,
    private val failure: (PlaybackException) -> Unit,
    initialDuration: Long = 0L,
    initialSpeed: Float = 1f,
    private val speedSelection: (Float) -> Unit = {},
) : AutoCloseable {
    // Lease handle from `lease`; it is acquired once and reused until releasePriority closes it.
    private var priority: AutoCloseable? = null
    // While true, speeds the player reports are not taken as the user's selection.
    private var holding = false
    private var closed = false
    // Set by a seek while paused, so that the first rendered frame stops the player again.
    private var previewingSeek = false
    // Last speed passed to applySpeed, compared with what the player reports to detect unsupported
    // speeds.
    private var requestedSpeed = initialSpeed.takeIf(VIDEO_SPEEDS::contains) ?: 1f
    // The user's chosen speed, restored when a boost ends.
    private var selectedSpeed = requestedSpeed

    var state by mutableStateOf(
        VideoPlayerState(
            position = initialPosition,
            duration = initialDuration,
        ),
        )
        private set

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_ENDED) {
                endBoost()
                refresh()
                previewingSeek = false
                state = state.copy(wantsPlay = false, buffering = false, ended = true, seeking = false)
                // Saving 0 makes the next open start from the beginning.
                savePosition(0L)
                playIntent(false)
                releasePriority()
            } else {
                // Buffering is only shown while playback is wanted.
                state = state.copy(
                    buffering = state.wantsPlay && playbackState == Player.STATE_BUFFERING,
                )
            }
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            val reported = playbackParameters.speed
            // A mismatch flags an error; for example, if 3 is requested and the player reports 2,
            // then speed becomes 2 and speedError is set.
            val changed = reported != requestedSpeed || playbackParameters.pitch != 1f
            state = state.copy(
                speed = reported,
                boosting = holding && reported > selectedSpeed,
                speedError = if (changed) speedFailure() else null,
            )
            // Outside a boost the reported speed becomes the selection, even if it differs from
            // the request.
            if (!holding) {
                selectedSpeed = reported
                speedSelection(reported)
            }
        }

        override fun onRenderedFirstFrame() {
            state = state.copy(hasFrame = true, seeking = false)
            if (previewingSeek) {
                previewingSeek = false
                // A paused seek preview ends here: the frame is kept, the player is stopped and
                // the lease is freed.
                if (!state.wantsPlay) {
                    refresh()
                    player.stop()
                    state = state.copy(buffered = state.position)
                    releasePriority()
                }
            }
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // If the player drops play on its own while play is wanted, a full pause keeps state,
            // callbacks and lease consistent.
            if (!playWhenReady && state.wantsPlay) pause()
        }

        override fun onPlayerError(error: PlaybackException) {
            pause()
            failure(error)
        }
    }

    init {
        player.addListener(listener)
        player.seekTo(initialPosition)
        applySpeed(selectedSpeed)
    }

    private fun speedFailure() = AppError(AppErrorCode.VIDEO_SPEED_UNSUPPORTED, false, origin = "video_speed")

    private fun applySpeed(speed: Float) {
        requestedSpeed = speed
        try {
            player.setPlaybackParameters(PlaybackParameters(speed, 1f))
            // The listener is called directly so that state.speedError is current when applySpeed
            // returns, which selectSpeed relies on.
            listener.onPlaybackParametersChanged(player.playbackParameters)
        } catch (
            @Suppress("TooGenericExceptionCaught") e: IllegalArgumentException,
        ) {
            // A rejected speed becomes a state error; the listener is not run, so state.speed
            // keeps its old value.
            state = state.copy(
                speedError = speedFailure(),
            )
        } catch (
            @Suppress("TooGenericExceptionCaught") e: IllegalStateException,
        ) {
            state = state.copy(
                speedError = speedFailure(),
            )
        }
    }

    fun selectSpeed(speed: Float) {
        if (closed || speed !in VIDEO_SPEEDS) return
        holding = false
        selectedSpeed = speed
        applySpeed(speed)
        if (state.speedError != null) {
            // On failure the selection falls back to the speed the state last recorded.
            selectedSpeed = state.speed
            speedSelection(selectedSpeed)
        }
    }

    fun beginBoost(target: Float) {
        // Boosting needs active playback. maxOf never slows playback below the selection: with 2.5
        // selected and target 2, 2.5 is applied and boosting stays false.
        if (closed || !player.isPlaying || target !in VIDEO_HOLD_SPEEDS) return
        holding = true
        applySpeed(maxOf(selectedSpeed, target))
    }

    fun endBoost() {
        if (!holding || closed) return
        holding = false
        applySpeed(selectedSpeed)
        // Cleared here as well because the listener does not run when applySpeed throws.
        state = state.copy(boosting = false)
    }

    fun play() {
        if (closed || state.wantsPlay) return
        // Playing after the end restarts from 0.
        if (state.ended) {
            player.seekTo(0L)
            state = state.copy(position = 0L, ended = false)
        }
        state = state.copy(wantsPlay = true, buffering = true)
        previewingSeek = false
        playIntent(true)
        if (priority == null) priority = lease()
        player.prepare()
        player.play()
    }

    fun pause() {
        if (closed) return
        endBoost()
        // Refresh runs first so the position is read from the player before it stops.
        refresh()
        previewingSeek = false
        state = state.copy(
            wantsPlay = false,
            buffering = false,
            hasFrame = state.hasFrame && !state.seeking,
            buffered = state.position,
            seeking = false,
        )
        playIntent(false)
        player.pause()
        player.stop()
        releasePriority()
    }

    fun seek(position: Long) {
        if (closed) return
        endBoost()
        // For example, with a duration of 60000, a seek to 75000 lands at 60000 and a seek to -5
        // lands at 0.
        val target = position.coerceIn(0L, state.duration.coerceAtLeast(0L))
        state = state.copy(
            position = target,
            buffered = target,
            hasFrame = false,
            ended = false,
            seeking = true,
        )
        savePosition(target)
        // Pausing first keeps a paused player from starting when it seeks.
        if (!state.wantsPlay) player.pause()
        player.seekTo(target)
        if (!state.wantsPlay) {
            previewingSeek = true
            if (priority == null) priority = lease()
            // Preparing renders one frame at the target; onRenderedFirstFrame then stops the
            // player.
            player.prepare()
        }
    }

    // Returns null unless a settled frame is on screen; otherwise it returns the refreshed
    // position.
    fun annotationPosition(): Long? =
        if (closed || state.seeking || state.buffering || !state.hasFrame) {
            null
        } else {
            refresh()
            state.position
        }

    fun refresh() {
        if (closed) return
        val position = player.currentPosition.coerceAtLeast(0L)
        // Zero or negative player durations (unknown) keep the last known duration.
        val duration = player.duration.takeIf { it > 0L } ?: state.duration
        val buffered = if (state.wantsPlay) {
            // Clamped between position and duration; if the duration is below the position, for
            // example position 5000 and duration 4000, buffered is 5000.
            player.bufferedPosition.coerceIn(position, duration.coerceAtLeast(position))
        } else {
            position
        }
        state = state.copy(position = position, duration = duration, buffered = buffered)
        savePosition(if (state.ended) 0L else position)
    }

    private fun releasePriority() {
        priority?.close()
        priority = null
    }

    override fun close() {
        // Refresh runs before closed is set so the final position is still saved. The listener is
        // removed before release so no callbacks arrive afterwards.
        if (closed) return
        endBoost()
        refresh()
        closed = true
        player.removeListener(listener)
        player.release()
        releasePriority()
    }
}

/**
 * Uses the float's decimal string so that 1.0 gives "1×", 1.25 gives "1.25×" and 0.5 gives "0.5×".
 */
internal fun speedLabel(speed: Float) =
    BigDecimal(speed.toString()).stripTrailingZeros().toPlainString() + "×"

/**
 * Negative input counts as 0. For example, 3725000 ms gives "1:02:05" and 65000 ms gives "1:05";
 * Locale.ROOT fixes the digit format.
 */
internal fun videoTime(ms: Long): String {
    val total = ms.coerceAtLeast(0) / 1_000
    return if (total >= 3_600) {
        "%d:%02d:%02d".format(Locale.ROOT, total / 3_600, total / 60 % 60, total % 60)
    } else {
        "%d:%02d".format(Locale.ROOT, total / 60, total % 60)
    }
}
