/*
 * Account UI error with a code, a retry flag and a retry action.
 */
package com.elderex.client.ui.account

internal data class AccountUiError(
    val code: String,
    val retryable: Boolean,
    val retryAction: AccountRetryAction = AccountRetryAction.REFRESH,
)
