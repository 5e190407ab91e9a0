/*
 * Wraps the view model as a String callback that forwards each deletion-code edit.
 */
package com.elderex.client.ui.account

internal class AccountDeletionCodeChangeCallback(
    private val viewModel: AccountDevicesViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onAccountDeletionCodeChange(value)
}
