/*
 * Turns the view model's saved-configuration handler into a no-argument callback.
 */
package com.elderex.client

import com.elderex.client.ui.startup.StartupViewModel

fun configurationSavedAction(viewModel: StartupViewModel): () -> Unit = viewModel::onConfigurationSaved
