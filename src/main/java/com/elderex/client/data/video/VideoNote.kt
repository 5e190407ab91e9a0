/*
 * Serializable timed text note on a video, checked for validity against the video's length.
 */
package com.elderex.client.data.video

import kotlinx.serialization.Serializable

@Serializable
data class VideoNote(
    val id: String,
    val startMs: Long,
    val endMs: Long? = null,
    val text: String,
) {
    fun valid(durationMs: Long): Boolean {
        val end = endMs
        // With durationMs 10000 and startMs 2000, an endMs of 2000 fails but a null endMs passes.
        return id.isNotBlank() &&
            startMs in 0..durationMs &&
            (end == null || end > startMs && end <= durationMs) &&
            text.isNotBlank() &&
            text.length <= 8_000
    }
}
