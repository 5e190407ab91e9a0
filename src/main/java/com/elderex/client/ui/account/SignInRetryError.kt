/*
 * Wraps the view model's retryError as a no-argument () -> Unit callback.
 */
package com.elderex.client.ui.account

internal class SignInRetryError(private val viewModel: AccountDevicesViewModel) : () -> Unit {
    override fun invoke() = viewModel.retryError()
}
