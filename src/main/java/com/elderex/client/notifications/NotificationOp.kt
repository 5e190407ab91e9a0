/*
 * Sealed set of notification operations, so an exhaustive when must handle posting a card,
 * cancelling one, and the summary.
 */
package com.elderex.client.notifications

import com.elderex.client.data.progress.SessionRuntimeKey

sealed interface NotificationOp {
    data class Post(val spec: NotificationSpec) : NotificationOp
    data class Cancel(val id: Int, val key: SessionRuntimeKey) : NotificationOp
    data class Summary(val summary: NotificationSummary?) : NotificationOp
}
