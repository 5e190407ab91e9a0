/*
 * Cancels the viewport's restore for the user whenever the list is being dragged.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.State

internal suspend fun chatMessageListDragCancelEffect(
    isDragged: State<Boolean>,
    semanticViewport: ChatViewportController
) {
    if (isDragged.value) {
        semanticViewport.cancelRestoreForUser()
    }
}
