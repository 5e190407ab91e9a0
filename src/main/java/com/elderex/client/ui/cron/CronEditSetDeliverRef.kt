/*
 * Wraps a CronEditViewModel as a one-argument function that passes a nullable string to its
 * setDeliver, so it can be handed out as a callback.
 */
package com.elderex.client.ui.cron

import kotlin.jvm.internal.FunctionReferenceImpl

internal /* synthetic */ class CronEditSetDeliverRef(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, CronEditViewModel::class.java, "setDeliver", "setDeliver(Ljava/lang/String;)V", 0), Function1<String?, Unit> {
    override fun invoke(p0: String?) {
        return (receiver as CronEditViewModel).setDeliver(p0)
    }
}
