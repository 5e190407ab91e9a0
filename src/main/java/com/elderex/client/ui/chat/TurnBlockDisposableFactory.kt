/*
 * Builds a DisposableEffect body that returns a TurnBlockDisposable. On disposal it removes the
 * block for turnAnchorKey from the controller.
 */
package com.elderex.client.ui.chat

internal class TurnBlockDisposableFactory(
  private val turnViewport: ChatViewportController?,
  private val turnAnchorKey: String
) : (androidx.compose.runtime.DisposableEffectScope) -> androidx.compose.runtime.DisposableEffectResult {
  override fun invoke(scope: androidx.compose.runtime.DisposableEffectScope): androidx.compose.runtime.DisposableEffectResult =
    TurnBlockDisposable(turnViewport, turnAnchorKey)
}
