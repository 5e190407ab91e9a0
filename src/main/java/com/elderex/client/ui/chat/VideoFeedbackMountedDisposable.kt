/*
 * Compose effect cleanup: when the effect is disposed, it sets the shared mounted flag to false
 * for whoever reads it.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class VideoFeedbackMountedDisposable(
    private val mounted: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        mounted.value = false
    }
}
