/*
 * Hands pointer input to awaitImageTransform, which receives the scale and offset readers, the
 * container and displayed image sizes, and the callback that applies each transform. Scale and
 * offset are read through functions, so they stay current. Both sizes are fixed when the handler
 * is constructed, so a size change only takes effect through a new handler.
 */
package com.elderex.client.ui.chat

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ImageViewerPageTransformHandler(
    private val currentScale: () -> Float,
    private val currentOffset: () -> Offset,
    private val container: Size,
    private val displayed: Size,
    private val onTransform: (Float, Offset) -> Unit
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        awaitImageTransform(
            currentScale,
            currentOffset,
            container,
            displayed,
            onTransform
        )
    }
}
