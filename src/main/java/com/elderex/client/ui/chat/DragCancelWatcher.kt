/*
 * Cancels the viewport's pending restore if the dragged state reads true at call time.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.State

internal suspend fun cancelRestoreOnDrag(
    semanticViewport: ChatViewportController,
    isDraggedState: State<Boolean>,
) {
    if (isDraggedState.value) semanticViewport.cancelRestoreForUser()
}
