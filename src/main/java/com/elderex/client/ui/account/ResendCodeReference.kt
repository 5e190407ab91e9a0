package com.elderex.client.ui.account

import kotlin.jvm.internal.AdaptedFunctionReference

/**
 * Adapted reference: resendCode returns a Job, but this wrapper exposes it as a plain () -> Unit.
 */
private class ResendCodeReference(
    receiver: Any?,
) : AdaptedFunctionReference(0, receiver, AccountDevicesViewModel::class.java, "resendCode", "resendCode()Lkotlinx/coroutines/Job;", 8),
    () -> Unit {
    // The returned Job is dropped; callers only need a () -> Unit.
    override fun invoke() {
        (this.receiver as AccountDevicesViewModel).resendCode()
    }
}
