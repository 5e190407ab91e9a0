package com.elderex.client.ui.chat

import androidx.compose.ui.layout.boundsInWindow

internal class TurnBlockBoundsUpdater(
  private val turnViewport: ChatViewportController?,
  private val turnAnchorKey: String
) : (androidx.compose.ui.layout.LayoutCoordinates) -> Unit {
  /**
   * Runs on every reported placement; with a null controller nothing is registered.
   */
  override fun invoke(coordinates: androidx.compose.ui.layout.LayoutCoordinates) {
    // Register the block's current, unclipped window bounds with the viewport controller.
    turnViewport?.updateBlock(
      turnAnchorKey,
      coordinates.boundsInWindow(clipBounds = false)
    )
  }
}
