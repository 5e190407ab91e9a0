/*
 * Closes the video player controller, if there is one, when the effect leaves composition.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.DisposableEffectResult

internal class VideoControllerDisposable(
    private val controller: VideoPlayerController?,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.close()
    }
}
