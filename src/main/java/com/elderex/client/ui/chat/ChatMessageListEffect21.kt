package com.elderex.client.ui.chat

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import com.elderex.client.ui.theme.Motion
import kotlinx.coroutines.delay

/** Flashes the jump target, then fades the flash back out and clears the index. */
internal suspend fun ChatMessageListEffect21(
    jumpFlash: Animatable<Float, AnimationVector1D>,
    jumpFlashIndex: MutableState<Int?>,
) {
    // Without a target index there is nothing to flash.
    if (jumpFlashIndex.value == null) return
    jumpFlash.snapTo(1f)
    delay(300)
    // Holds full flash for 300 ms, then fades over 900 ms before clearing the index.
    jumpFlash.animateTo(0f, tween(durationMillis = 900, easing = Motion.standard))
    jumpFlashIndex.value = null
}
