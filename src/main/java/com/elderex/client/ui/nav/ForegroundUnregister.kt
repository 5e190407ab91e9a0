package com.elderex.client.ui.nav

import androidx.compose.runtime.DisposableEffectResult

import com.elderex.client.ui.startup.ForegroundRecoveryCoordinator

/** Unregisters the "sessions" recoverer from the coordinator when disposed. */
internal class ForegroundUnregister(
    private val coordinator: ForegroundRecoveryCoordinator?,
) : DisposableEffectResult {
    /**
     * A null coordinator makes disposal a no-op; only the "sessions" key is removed, other
     * recoverers stay registered.
     */
    override fun dispose() {
        coordinator?.unregister("sessions")
    }
}
