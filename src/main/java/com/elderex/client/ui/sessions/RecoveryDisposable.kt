package com.elderex.client.ui.sessions

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * Clears the recovery-open flag when the effect is disposed.
 */
internal class RecoveryDisposable(
    private val recoveryOpen: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        // Runs when the effect leaves composition or its keys change, resetting the flag.
        recoveryOpen.value = false
    }
}
