/*
 * IOException that carries an app error code and whether the failed download may be retried.
 */
package com.elderex.client.update

import com.elderex.client.data.error.AppErrorCode

import java.io.IOException

class UpdateDownloadFailure(
    val code: AppErrorCode,
    val retryable: Boolean,
    message: String,
    cause: Throwable? = null,
) : IOException(message, cause)
