/*
 * Swapping the operands to compareValues sorts by startedAt with the largest value first.
 */
package com.elderex.client.data.progress

import kotlin.comparisons.compareValues

/** Orders feedback newest first. */
internal class StartedAtDescending : Comparator<SendListFeedback> {
    override fun compare(a: SendListFeedback, b: SendListFeedback): Int =
        compareValues(b.startedAt, a.startedAt)
}
