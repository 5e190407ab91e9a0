/*
 * Pairs a list of video notes with one center value in dp.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.video.VideoNote

internal data class VideoNoteCluster(
    val notes: List<VideoNote>,
    val centerDp: Float,
)
