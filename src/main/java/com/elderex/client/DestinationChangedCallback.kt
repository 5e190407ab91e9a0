/*
 * Wraps the startup view model's destination handler as a one-argument function and forwards each
 * destination it receives.
 */
package com.elderex.client

import com.elderex.client.ui.startup.StartupDestination
import com.elderex.client.ui.startup.StartupViewModel

class DestinationChangedCallback(private val viewModel: StartupViewModel) : (StartupDestination) -> Unit {
    override fun invoke(destination: StartupDestination): Unit = viewModel.onActiveDestinationChanged(destination)
}
