/*
 * Planned cards keyed by session, the optional group summary, and a notification kind per session.
 */
package com.elderex.client.notifications

import com.elderex.client.data.progress.SessionRuntimeKey

data class NotificationPlan(
    val cards: Map<SessionRuntimeKey, NotificationSpec>,
    val summary: NotificationSummary?,
    val seen: Map<SessionRuntimeKey, NotificationKind>,
)
