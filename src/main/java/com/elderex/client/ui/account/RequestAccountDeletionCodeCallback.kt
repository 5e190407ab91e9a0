package com.elderex.client.ui.account

/**
 * Block body rather than expression body so the callback returns Unit.
 */
internal class RequestAccountDeletionCodeCallback(
    private val viewModel: AccountDevicesViewModel
) : () -> Unit {
    // The returned Job is not needed by the caller.
    override fun invoke() {
        viewModel.requestAccountDeletionCode()
    }
}
