package com.elderex.client.ui.sessions

import com.elderex.client.data.auth.AccountRoutingContext
import kotlinx.coroutines.Job

/**
 * Waits for every pending send job to finish, then restores the selected route
 * if the routing contexts are unchanged and no sessions are visible.
 */
internal suspend fun SessionsViewModel.restoreAfterSending(
    sending: List<Job>,
    transport: AccountRoutingContext,
    selected: AccountRoutingContext
) {
    // Joining first lets sends finish before routing is compared; a cancelled job also counts as
    // done.
    sending.forEach { it.join() }
    if (
        accountSessions.transportRoutingContext() == transport &&
        accountSessions.routingContext() == selected &&
        runtimeStore.visibleSessions.value.isEmpty()
    ) {
        // Skipped if the route changed or sessions appeared while waiting.
        restoreSelectedRoute()
        refreshCronAlerts()
    }
}
