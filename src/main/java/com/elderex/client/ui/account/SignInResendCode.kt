/*
 * Wraps the view model's resendCode as a no-argument () -> Unit callback.
 */
package com.elderex.client.ui.account

internal class SignInResendCode(private val viewModel: AccountDevicesViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resendCode()
    }
}
