/*
 * Zero-argument callback that calls the view model's retryError each time it is invoked.
 */
package com.elderex.client.ui.account

internal class RetryErrorCallback(
    private val viewModel: AccountDevicesViewModel
) : () -> Unit {
    override fun invoke() = viewModel.retryError()
}
