/*
 * A layout callback that reports a turn block's unclipped window bounds to the viewport controller
 * under its anchor key. It does nothing when there is no controller.
 */
package com.elderex.client.ui.chat

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

internal class TurnBlockBoundsReporter(
    private val turnViewport: ChatViewportController?,
    private val turnAnchorKey: String
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        turnViewport?.updateBlock(turnAnchorKey, coordinates.boundsInWindow(clipBounds = false))
    }
}
