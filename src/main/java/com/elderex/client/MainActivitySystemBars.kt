package com.elderex.client

import android.view.View
import androidx.core.view.WindowCompat

/**
 * Sync the system-bar icon shade to the theme: dark icons on light surfaces and vice versa.
 */
internal fun MainActivity.applySystemBarAppearance(view: View, dark: Boolean) {
    WindowCompat.getInsetsController(window, view).apply {
        // Light appearance means dark icons, so the flag is the inverse of the dark theme.
        isAppearanceLightStatusBars = !dark
        isAppearanceLightNavigationBars = !dark
    }
}
