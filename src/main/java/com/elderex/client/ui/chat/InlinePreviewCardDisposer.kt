/*
 * When the effect leaves composition, asks the viewport to remove the block keyed by anchorKey. A
 * null viewport makes disposal do nothing.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.DisposableEffectResult

internal class InlinePreviewCardDisposer(
    private val viewport: ChatViewportController?,
    private val anchorKey: String
) : DisposableEffectResult {
    override fun dispose() {
        viewport?.removeBlock(anchorKey)
    }
}
