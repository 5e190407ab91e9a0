/*
 * Wraps the startup view model's configuration repair request as a no-argument function.
 */
package com.elderex.client

import com.elderex.client.ui.startup.StartupViewModel

class RepairCallback(private val viewModel: StartupViewModel) : () -> Unit {
    override fun invoke(): Unit = viewModel.requestConfigurationRepair()
}
