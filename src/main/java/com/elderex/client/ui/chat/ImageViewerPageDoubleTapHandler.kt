/*
 * Turns each double tap into a zoom request. The target scale comes from doubleTapScale applied to
 * the current scale, and the offset is always Offset.Zero. currentScale is a function rather than
 * a value, so it is read when the tap happens and reflects the latest zoom, not the zoom at the
 * time this handler was built.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ImageViewerPageDoubleTapHandler(
    private val onTransform: (Float, Offset) -> Unit,
    private val currentScale: () -> Float
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onDoubleTap = {
                onTransform(doubleTapScale(currentScale()), Offset.Zero)
            }
        )
    }
}
