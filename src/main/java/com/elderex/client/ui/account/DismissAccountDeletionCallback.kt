/*
 * Zero-argument callback that hands dismissal of account deletion to the view model.
 */
package com.elderex.client.ui.account

internal class DismissAccountDeletionCallback(
    private val viewModel: AccountDevicesViewModel
) : () -> Unit {
    override fun invoke() = viewModel.dismissAccountDeletion()
}
