package com.elderex.client.ui.chat

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.MutableState

// Releases the landscape lock if this dialog holds it and the screen is already landscape;
// otherwise, when in portrait, takes the lock and forces sensor landscape.
internal fun applyOrientation(
    landscape: Boolean,
    activity: Activity?,
    ownsLock: MutableState<Boolean>
) {
    // Landscape without the lock matches no branch, leaving any orientation set elsewhere
    // untouched.
    when {
        ownsLock.value && landscape -> {
            // A null activity still flips the flag, so ownership changes without any request.
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            ownsLock.value = false
        }

        !landscape -> {
            ownsLock.value = true
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }
}
