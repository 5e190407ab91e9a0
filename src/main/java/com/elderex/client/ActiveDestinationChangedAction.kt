/*
 * Exposes the startup view model's destination-change handler as a plain callback.
 */
package com.elderex.client

import com.elderex.client.ui.startup.StartupDestination
import com.elderex.client.ui.startup.StartupViewModel

fun activeDestinationChangedAction(viewModel: StartupViewModel): (StartupDestination) -> Unit =
    viewModel::onActiveDestinationChanged
