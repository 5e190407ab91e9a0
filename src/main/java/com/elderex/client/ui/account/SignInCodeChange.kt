/*
 * Adapts the view model's onCodeChange to a plain (String) -> Unit callback.
 */
package com.elderex.client.ui.account

internal class SignInCodeChange(private val viewModel: AccountDevicesViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onCodeChange(value)
}
