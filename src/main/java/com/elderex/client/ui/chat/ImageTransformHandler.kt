package com.elderex.client.ui.chat

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * The viewer's transform handler: feeds pinch/pan gestures to [awaitImageTransform]
 * for an image of [displayed] size inside a [container] of the given size, starting
 * from the current [scale] and [offset].
 */
fun imageTransformHandler(
    container: Size,
    displayed: Size,
    onTransform: (Float, Offset) -> Unit,
    scale: Float,
    offset: Offset,
): PointerInputEventHandler = PointerInputEventHandler {
    // Scale and offset are read through lambdas, so the gesture reads the values captured when
    // this handler was built, not later updates.
    awaitImageTransform(
        { scale },
        { offset },
        container,
        displayed,
        onTransform,
    )
}
