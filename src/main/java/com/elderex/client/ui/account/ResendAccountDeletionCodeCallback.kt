package com.elderex.client.ui.account

/**
 * Asks the view model to send the deletion code again, ignoring its result.
 */
internal class ResendAccountDeletionCodeCallback(
    private val viewModel: AccountDevicesViewModel
) : () -> Unit {
    // The returned Job is not needed by the caller.
    override fun invoke() {
        viewModel.resendAccountDeletionCode()
    }
}
