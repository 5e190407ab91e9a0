/*
 * Exception wrapping an AppError, with its code value as message.
 */
package com.elderex.client.data.repository

import com.elderex.client.data.error.AppError

internal class SessionArchiveFailure(val error: AppError) : Exception(error.code.value)
