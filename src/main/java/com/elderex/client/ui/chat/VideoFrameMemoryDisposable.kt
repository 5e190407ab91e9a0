/*
 * Resets the shared video frame memory when the effect leaves composition: no frame, a new
 * precache session, and the restart flag cleared.
 */
package com.elderex.client.ui.chat

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import com.elderex.client.data.video.VideoPrecacheSession

internal class VideoFrameMemoryDisposable(
    private val activity: Activity?,
    private val memory: VideoFrameMemory,
) : DisposableEffectResult {
    /**
     * With no activity, the memory is cleared as well.
     */
    override fun dispose() {
        // Keep the remembered frame and precache across configuration changes only.
        if (activity?.isChangingConfigurations != true) {
            memory.frame = null
            memory.precache = VideoPrecacheSession()
            memory.configurationRestart = false
        }
    }
}
