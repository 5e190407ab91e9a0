package com.elderex.client.ui.cron

import com.elderex.client.data.network.HermesApiException
import java.io.InterruptedIOException

/**
 * Any InterruptedIOException counts, including socket timeouts, since it is the shared supertype.
 */
fun Throwable.isTimeout(): Boolean = this is InterruptedIOException

/**
 * A timeout or a 409 conflict leaves the outcome of a manual cron trigger uncertain.
 */
fun Throwable.isUncertainCronTrigger(): Boolean =
    isTimeout() || (this is HermesApiException && code == 409)
