/*
 * Builds an ExoPlayer progressive media source for a video that is either a local file or a
 * repository-backed source. Precaching, playback leases and network-speed readings are passed to
 * the repository. With only localFile set, those calls return null or do nothing. When source is
 * set, repository must also be set, or the !! calls throw.
 */
package com.elderex.client.data.video

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import java.io.File

internal class VideoPlayback(
    private val localFile: File? = null,
    private val repository: ArtifactRangeRepository? = null,
    private val source: ArtifactRangeRepository.Source? = null,
    initialPosition: Long = 0,
    private val rememberPosition: (Long) -> Unit = {}
) {
    // Uses the source key when there is one. For a local file it builds a key from the path,
    // length and modification time, so an edited file gets a new key. It is null when neither is
    // given.
    val feedbackGeneration: String? = source?.key ?: localFile?.let { file ->
        videoFeedbackKey("local-video", file.absolutePath, "${file.length()}:${file.lastModified()}")
    }

    // The initializer bypasses the setter, so initialPosition is not reported, but every later
    // assignment is.
    var positionMs: Long = initialPosition
        set(value) {
            field = value
            rememberPosition(value)
        }

    fun networkSpeed(): VideoNetworkSpeed? = source?.networkSpeed?.snapshot()

    fun resetNetworkSpeed() {
        source?.networkSpeed?.reset()
    }

    fun lease(): AutoCloseable? = source?.let { repository!!.playbackLease(it) }

    suspend fun precache(session: VideoPrecacheSession, mayFill: () -> Boolean) {
        source?.let { repository!!.precache(it, session, mayFill) }
    }

    fun mediaSource(context: Context): ProgressiveMediaSource {
        val factory: DataSource.Factory = if (localFile != null) DefaultDataSource.Factory(context)
        else DataSource.Factory { ArtifactVideoDataSource(repository!!, source!!) }
        val uri = localFile?.let { Uri.fromFile(it) } ?: Uri.parse("hermes-video://attachment/video")
        return ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri))
    }
}
