/*
 * Exposes the startup view model's retry as a no-argument callback.
 */
package com.elderex.client

import com.elderex.client.ui.startup.StartupViewModel

fun retryAction(viewModel: StartupViewModel): () -> Unit = viewModel::retry
