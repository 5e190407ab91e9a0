/*
 * Shows the pill at once while scrolling. After 1.5 idle seconds it hides the pill, unless the
 * coroutine is cancelled first.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun updatePillIdleHidden(scrolling: Boolean, pillIdleHidden: MutableState<Boolean>) {
    if (scrolling) {
        pillIdleHidden.value = false
        return
    }
    delay(PILL_IDLE_HIDE_MS)
    pillIdleHidden.value = true
}

private const val PILL_IDLE_HIDE_MS = 1500L
