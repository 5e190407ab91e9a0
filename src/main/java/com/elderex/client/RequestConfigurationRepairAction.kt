/*
 * Exposes the view model's configuration repair request as a no-argument callback.
 */
package com.elderex.client

import com.elderex.client.ui.startup.StartupViewModel

fun requestConfigurationRepairAction(viewModel: StartupViewModel): () -> Unit =
    viewModel::requestConfigurationRepair
