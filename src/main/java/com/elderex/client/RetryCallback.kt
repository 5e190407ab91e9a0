/*
 * Wraps the startup view model's retry call as a no-argument function.
 */
package com.elderex.client

import com.elderex.client.ui.startup.StartupViewModel

class RetryCallback(private val viewModel: StartupViewModel) : () -> Unit {
    override fun invoke(): Unit = viewModel.retry()
}
