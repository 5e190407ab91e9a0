package com.elderex.client.ui.nav

import androidx.compose.runtime.DisposableEffectResult

import com.elderex.client.ui.startup.ForegroundRecoveryCoordinator

/**
 * Unregisters the supplied recovery key from the coordinator, if there is one.
 */
internal class KeyedForegroundDisposable(
    private val foregroundRecovery: ForegroundRecoveryCoordinator?,
    private val recoveryKey: String,
) : DisposableEffectResult {
    /**
     * With a null coordinator, disposal does nothing; otherwise each call unregisters the key.
     */
    override fun dispose() {
        foregroundRecovery?.unregister(recoveryKey)
    }
}
