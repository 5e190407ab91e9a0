/*
 * Exception that carries an AppErrorCode and uses the code's value as its message.
 */
package com.elderex.client.data.sync

import com.elderex.client.data.error.AppErrorCode

internal class ModelSyncFailure(val code: AppErrorCode) : Exception(code.value)
