/*
 * When the effect is disposed, tells the view model that the chat screen for sessionId is no
 * longer visible.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.DisposableEffectResult

class ScreenVisibilityDisposable(
    private val vm: ChatViewModel,
    private val sessionId: String,
) : DisposableEffectResult {
    override fun dispose() {
        vm.setScreenVisible(sessionId, visible = false)
    }
}
