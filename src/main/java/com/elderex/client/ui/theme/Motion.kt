package com.elderex.client.ui.theme

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

/** The app's animation curves. */
object Motion {
    /** Material 3's standard easing: a quick start that settles gently, for on-screen changes. */
    val standard: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
}
