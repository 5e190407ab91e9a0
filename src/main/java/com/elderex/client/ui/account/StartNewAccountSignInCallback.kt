/*
 * Zero-argument callback that calls the view model's startNewAccountSignIn each time it is
 * invoked.
 */
package com.elderex.client.ui.account

internal class StartNewAccountSignInCallback(
    private val viewModel: AccountDevicesViewModel
) : () -> Unit {
    override fun invoke() = viewModel.startNewAccountSignIn()
}
