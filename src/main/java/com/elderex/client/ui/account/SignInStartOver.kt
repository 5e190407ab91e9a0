/*
 * Wraps the view model's startOver as a no-argument () -> Unit callback.
 */
package com.elderex.client.ui.account

internal class SignInStartOver(private val viewModel: AccountDevicesViewModel) : () -> Unit {
    override fun invoke() = viewModel.startOver()
}
