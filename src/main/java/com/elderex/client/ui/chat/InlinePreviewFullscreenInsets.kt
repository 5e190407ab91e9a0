/*
 * Hides the status and navigation bars of a dialog's window. If the view's parent is not a
 * DialogWindowProvider, it returns without doing anything. The swipe behaviour is set before
 * hiding, so a swipe shows the bars only for a moment.
 */
package com.elderex.client.ui.chat

import android.view.View
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal fun hideSystemBars(dialogView: View) {
    val window = (dialogView.parent as? DialogWindowProvider)?.window ?: return
    val controller = WindowCompat.getInsetsController(window, dialogView)
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    controller.hide(WindowInsetsCompat.Type.systemBars())
}
