/*
 * Compose effect cleanup that, when disposed, removes the block under anchorKey from the viewport,
 * and does nothing when viewport is null.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.DisposableEffectResult

internal class AssistantMarkdownBlockDisposable(
    private val viewport: ChatViewportController?,
    private val anchorKey: String,
) : DisposableEffectResult {
    override fun dispose() {
        viewport?.removeBlock(anchorKey)
    }
}
