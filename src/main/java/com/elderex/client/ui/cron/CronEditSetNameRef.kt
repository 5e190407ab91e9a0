/*
 * Wraps a CronEditViewModel as a one-argument function that forwards a string to its setName, so
 * it can serve as a callback.
 */
package com.elderex.client.ui.cron

import kotlin.jvm.internal.FunctionReferenceImpl

internal /* synthetic */ class CronEditSetNameRef(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, CronEditViewModel::class.java, "setName", "setName(Ljava/lang/String;)V", 0), Function1<String, Unit> {
    override fun invoke(p0: String) {
        return (receiver as CronEditViewModel).setName(p0)
    }
}
