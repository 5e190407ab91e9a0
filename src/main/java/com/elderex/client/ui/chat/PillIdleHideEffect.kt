/*
 * Shows the pill while scrolling and hides it after 1.5 idle seconds.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun pillIdleHideEffect(
  scrolling: Boolean,
  pillIdleHidden: MutableState<Boolean>
) {
  if (scrolling) {
    pillIdleHidden.value = false
  } else {
    // If the coroutine is cancelled during this delay, the pill stays visible.
    delay(1500)
    pillIdleHidden.value = true
  }
}
