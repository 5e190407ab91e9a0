/*
 * Flashes a jumped-to message: when an index is pending, the highlight snaps to full, holds 300
 * ms, fades to zero over 900 ms, then the index is cleared.
 */
package com.elderex.client.ui.chat

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import com.elderex.client.ui.theme.Motion
import kotlinx.coroutines.delay

internal suspend fun chatMessageListJumpFlash(
    jumpFlash: Animatable<Float, AnimationVector1D>,
    jumpFlashIndex: MutableState<Int?>,
) {
    // With no pending index, the animatable is left as it is.
    if (jumpFlashIndex.value == null) {
        return
    }

    // Snap to full highlight, hold briefly, then fade out along
    // Motion's standard curve.
    jumpFlash.snapTo(1f)
    delay(300)

    jumpFlash.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 900,
            easing = Motion.standard,
        ),
    )

    // Cleared only after the fade, so cancelling the coroutine mid-animation leaves the index set.
    jumpFlashIndex.value = null
}
