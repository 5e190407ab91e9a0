package com.elderex.client.ui.chat

import androidx.compose.runtime.DisposableEffectResult
import com.elderex.client.data.video.VideoPlayback

/**
 * Resets the source's network speed when it leaves composition.
 */
internal class NetworkSpeedResetDisposable(
    private val source: VideoPlayback?,
) : DisposableEffectResult {
    /**
     * Runs on every dispose, configuration changes included; a null source is skipped.
     */
    override fun dispose() {
        source?.resetNetworkSpeed()
    }
}
