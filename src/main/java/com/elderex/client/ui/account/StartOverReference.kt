/*
 * Zero-argument callback that casts its bound receiver to AccountDevicesViewModel and calls
 * startOver, with no result.
 */
package com.elderex.client.ui.account

import kotlin.jvm.internal.FunctionReferenceImpl

private class StartOverReference(
    receiver: Any?,
) : FunctionReferenceImpl(0, receiver, AccountDevicesViewModel::class.java, "startOver", "startOver()V", 0),
    () -> Unit {
    override fun invoke(): Unit =
        (this.receiver as AccountDevicesViewModel).startOver()
}
