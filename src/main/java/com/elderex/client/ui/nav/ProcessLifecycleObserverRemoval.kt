/*
 * Acts as a DisposableEffect result that unsubscribes the given observer from the process-wide
 * lifecycle, so it stops receiving app foreground and background events.
 */
package com.elderex.client.ui.nav

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner

/** Removes a [LifecycleEventObserver] from the process lifecycle when disposed. */
private class ProcessLifecycleObserverRemoval(
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(observer)
    }
}
