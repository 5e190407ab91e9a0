/*
 * A disposal result that removes observer from voiceLifecycle's lifecycle when the effect leaves
 * composition, so the observer gets no further events.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val voiceLifecycle: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        voiceLifecycle.lifecycle.removeObserver(observer)
    }
}
