/*
 * Wraps a CronEditViewModel as a one-argument function that forwards a string to its setPrompt, so
 * it can be handed out as a callback.
 */
package com.elderex.client.ui.cron

import kotlin.jvm.internal.FunctionReferenceImpl

internal /* synthetic */ class CronEditSetPromptRef(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, CronEditViewModel::class.java, "setPrompt", "setPrompt(Ljava/lang/String;)V", 0), Function1<String, Unit> {
    override fun invoke(p0: String) {
        return (receiver as CronEditViewModel).setPrompt(p0)
    }
}
