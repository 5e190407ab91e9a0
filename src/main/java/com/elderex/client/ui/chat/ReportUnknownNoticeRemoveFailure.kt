/*
 * Turns a failed notice removal into a recoverable delivery-check failure for the message,
 * reported only while that session is still active.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.progress.SessionRuntimeKey

internal fun ChatViewModel.reportUnknownNoticeRemoveFailure(
    key: SessionRuntimeKey,
    token: String,
    messageId: String,
    error: Exception
) {
    // Only the exception's class name goes into the detail, not its message.
    if (runtimeKey == key && unsentToken == token) deliveryCheckFailed(
        messageId,
        AppError(
            AppErrorCode.UNKNOWN_NOTICE_REMOVE_FAILED,
            recoverable = true,
            detail = error::class.simpleName,
            operation = "unknown_notice_remove"
        )
    )
}
