/*
 * Five constants naming account operations: refresh, sending, resending or verifying a code, and
 * device selection.
 */
package com.elderex.client.ui.account

enum class AccountRetryAction {
    REFRESH,
    SEND_CODE,
    RESEND_CODE,
    VERIFY_CODE,
    SELECT_DEVICE
}
