package com.elderex.client.ui.account

/**
 * Forwards code verification and deletion; the view model's result is dropped.
 */
internal class VerifyAndDeleteAccountCallback(
    private val viewModel: AccountDevicesViewModel
) : () -> Unit {
    // The returned Job is not needed by the caller.
    override fun invoke() {
        viewModel.verifyAndDeleteAccount()
    }
}
