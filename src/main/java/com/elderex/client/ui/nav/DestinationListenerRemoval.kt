/*
 * Serves as a DisposableEffect result that detaches the given destination listener from the nav
 * host controller when the effect leaves composition or restarts.
 */
package com.elderex.client.ui.nav

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavController
import androidx.navigation.NavHostController

/** Removes a destination listener from a [NavController] when disposed. */
internal class DestinationListenerRemoval(
    private val nav: NavHostController,
    private val listener: NavController.OnDestinationChangedListener,
) : DisposableEffectResult {
    override fun dispose() {
        nav.removeOnDestinationChangedListener(listener)
    }
}
