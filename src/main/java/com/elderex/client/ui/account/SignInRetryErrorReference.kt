/*
 * Bound zero-argument reference whose invoke casts its receiver to AccountDevicesViewModel and
 * calls retryError, returning nothing.
 */
package com.elderex.client.ui.account

import kotlin.jvm.internal.FunctionReferenceImpl

private class SignInRetryErrorReference(
    receiver: Any?,
) : FunctionReferenceImpl(0, receiver, AccountDevicesViewModel::class.java, "retryError", "retryError()V", 0),
    () -> Unit {
    override fun invoke(): Unit =
        (this.receiver as AccountDevicesViewModel).retryError()
}
