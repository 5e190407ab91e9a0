package com.elderex.client.ui.chat

import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Draws edge to edge and hides the system bars, which come back briefly on a swipe. */
internal suspend fun hideSystemBars(window: Window?) {
    // With no window there is nothing to change.
    val activityWindow = window ?: return
    // Lets content draw under the bars, so hiding them leaves no empty inset.
    WindowCompat.setDecorFitsSystemWindows(activityWindow, false)
    val controller = WindowInsetsControllerCompat(activityWindow, activityWindow.decorView)
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    controller.hide(WindowInsetsCompat.Type.systemBars())
}
