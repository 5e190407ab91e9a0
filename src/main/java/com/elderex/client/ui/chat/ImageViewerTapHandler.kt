/*
 * Builds a pointer handler that turns each double tap into an onTransform call with doubleTapScale
 * of the scale captured when it was built.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/** The viewer's tap handler: double-tap zooms. */
fun imageViewerTapHandler(
    onTransform: (Float, Offset) -> Unit,
    scale: Float,
): PointerInputEventHandler = PointerInputEventHandler {
    // Offset.Zero drops any pan on each double tap; other taps get no callback.
    detectTapGestures(
        onDoubleTap = { onTransform(doubleTapScale(scale), Offset.Zero) },
    )
}
