package com.elderex.client.ui.account

/**
 * Repeats only the commit step of account deletion through the view model.
 */
internal class RetryAccountDeletionCommitCallback(
    private val viewModel: AccountDevicesViewModel
) : () -> Unit {
    // The returned Job is not needed by the caller.
    override fun invoke() {
        viewModel.retryAccountDeletionCommit()
    }
}
