/*
 * Flags for checking, checked and removing, with an optional error, all unset by default.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.error.AppError

internal data class MessageDeliveryRecovery(
    val checking: Boolean = false,
    val checked: Boolean = false,
    val removing: Boolean = false,
    val error: AppError? = null
)
