/*
 * Zero-argument function reference bound to a receiver; invoking it casts the receiver to
 * AccountDevicesViewModel and calls retryError.
 */
package com.elderex.client.ui.account

import kotlin.jvm.internal.FunctionReferenceImpl

private class DeviceSelectionRetryReference(
    receiver: Any?,
) : FunctionReferenceImpl(0, receiver, AccountDevicesViewModel::class.java, "retryError", "retryError()V", 0),
    () -> Unit {
    override fun invoke(): Unit =
        (this.receiver as AccountDevicesViewModel).retryError()
}
