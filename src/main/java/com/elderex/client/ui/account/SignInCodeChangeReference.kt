/*
 * One-argument function reference that forwards each code string to onCodeChange on its receiver,
 * which is cast to AccountDevicesViewModel on every call.
 */
package com.elderex.client.ui.account

import kotlin.jvm.internal.FunctionReferenceImpl

private class SignInCodeChangeReference(
    receiver: Any?,
) : FunctionReferenceImpl(1, receiver, AccountDevicesViewModel::class.java, "onCodeChange", "onCodeChange(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(p1: String): Unit =
        (this.receiver as AccountDevicesViewModel).onCodeChange(p1)
}
