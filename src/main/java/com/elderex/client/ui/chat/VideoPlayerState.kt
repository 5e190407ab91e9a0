/*
 * Immutable snapshot of video playback: times, flags for play intent, buffering, frame, ending,
 * seeking and speed boost, plus any speed-change error.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.error.AppError

data class VideoPlayerState(
    val position: Long = 0,
    val duration: Long = 0,
    val buffered: Long = 0,
    val wantsPlay: Boolean = false,
    val buffering: Boolean = false,
    val hasFrame: Boolean = false,
    val ended: Boolean = false,
    val speed: Float = 1f,
    val boosting: Boolean = false,
    val speedError: AppError? = null,
    val seeking: Boolean = false
)
