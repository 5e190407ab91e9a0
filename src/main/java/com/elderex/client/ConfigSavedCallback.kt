/*
 * Wraps the startup view model's configuration-saved handler as a plain no-argument function.
 */
package com.elderex.client

import com.elderex.client.ui.startup.StartupViewModel

class ConfigSavedCallback(private val viewModel: StartupViewModel) : () -> Unit {
    override fun invoke(): Unit = viewModel.onConfigurationSaved()
}
