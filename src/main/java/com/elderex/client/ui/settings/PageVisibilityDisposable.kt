/*
 * Runs when the Compose effect leaves composition: marks the page hidden in the update view model,
 * then detaches the lifecycle observer.
 */
package com.elderex.client.ui.settings

import com.elderex.client.update.UpdateViewModel

/**
 * 页面可见性 DisposableEffect 的清理工具
 */
class PageVisibilityDisposable(
    private val viewModel: UpdateViewModel,
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val observer: androidx.lifecycle.LifecycleEventObserver
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        viewModel.setPageVisible(false)
        // Without this removal, the observer would keep getting lifecycle events after the effect
        // ends.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
