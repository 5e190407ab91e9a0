package com.elderex.client.ui.chat

/**
 * Removes the turn block's entry from [ChatViewportController] when its anchor leaves
 * composition.
 */
internal class TurnBlockDisposable(
  private val turnViewport: ChatViewportController?,
  private val turnAnchorKey: String
) : androidx.compose.runtime.DisposableEffectResult {
  /**
   * A null controller makes this a no-op.
   */
  override fun dispose() {
    turnViewport?.removeBlock(turnAnchorKey)
  }
}
