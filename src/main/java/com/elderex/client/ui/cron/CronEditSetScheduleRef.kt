/*
 * Wraps a CronEditViewModel as a one-argument function that forwards a Schedule to its
 * setSchedule. invoke casts the stored receiver, so any other receiver fails when called.
 */
package com.elderex.client.ui.cron

import kotlin.jvm.internal.FunctionReferenceImpl

internal /* synthetic */ class CronEditSetScheduleRef(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, CronEditViewModel::class.java, "setSchedule", "setSchedule(Lcom/elderex/client/ui/cron/Schedule;)V", 0), Function1<Schedule, Unit> {
    override fun invoke(p0: Schedule) {
        return (receiver as CronEditViewModel).setSchedule(p0)
    }
}
