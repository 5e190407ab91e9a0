/*
 * Adapts the view model's onEmailChange to a plain (String) -> Unit callback.
 */
package com.elderex.client.ui.account

internal class SignInEmailChange(private val viewModel: AccountDevicesViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onEmailChange(value)
}
