/*
 * Passes each entered e-mail string to onEmailChange on the bound receiver. Invoke casts that
 * receiver to AccountDevicesViewModel, so a receiver of another type throws.
 */
package com.elderex.client.ui.account

import kotlin.jvm.internal.FunctionReferenceImpl

private class SignInEmailChangeReference(
    receiver: Any?,
) : FunctionReferenceImpl(1, receiver, AccountDevicesViewModel::class.java, "onEmailChange", "onEmailChange(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(p1: String): Unit =
        (this.receiver as AccountDevicesViewModel).onEmailChange(p1)
}
