/*
 * Restores the activity's saved requested orientation when the effect leaves composition.
 */
package com.elderex.client.ui.chat

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

class OrientationRestoreDisposable(
    private val activity: Activity?,
    private val originalOrientation: Int,
) : DisposableEffectResult {
    override fun dispose() {
        // Not while the activity is being recreated for a configuration change.
        if (activity != null && !activity.isChangingConfigurations) {
            activity.requestedOrientation = originalOrientation
        }
    }
}
