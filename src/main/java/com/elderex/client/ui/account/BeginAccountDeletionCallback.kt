/*
 * Zero-argument callback that starts account deletion by delegating to the view model.
 */
package com.elderex.client.ui.account

internal class BeginAccountDeletionCallback(
    private val viewModel: AccountDevicesViewModel
) : () -> Unit {
    override fun invoke() = viewModel.beginAccountDeletion()
}
