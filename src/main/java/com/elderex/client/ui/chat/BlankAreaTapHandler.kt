/*
 * Wraps a callback in a pointer-input handler that runs it on every detected single tap.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

internal fun blankAreaTapHandler(onBlankAreaTap: () -> Unit): PointerInputEventHandler =
    PointerInputEventHandler { detectTapGestures(onTap = { onBlankAreaTap() }) }
