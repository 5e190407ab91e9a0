/*
 * Routes each incoming server event to at most one view-model refresh call. Alert-strip event
 * types trigger only the strip refresh. Session-changing types, gateway readiness, errors and
 * finished sessions trigger the list refresh. Every other event type is dropped without any call.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.data.network.ServerEvent
import com.elderex.client.data.network.bool
import kotlinx.coroutines.flow.FlowCollector

internal class SessionsEventCollector(
    private val model: SessionsViewModel,
) : FlowCollector<ServerEvent> {
    override suspend fun emit(value: ServerEvent) {
        // Alert-strip events refresh only the strip, never the whole
        // session list.
        if (value.type in ALERT_STRIP_EVENT_TYPES) {
            model.scheduleAlertStripRefresh()
            return
        }
        // A session.info event refreshes only when its running value is exactly false; true or an
        // absent value leaves the list alone.
        val shouldRefresh = when (value.type) {
            "sessions.changed",
            "session.title",
            "message.complete",
            "error",
            "gateway.ready",
            -> true
            "session.info" -> bool(value, "running") == false
            else -> false
        }
        if (shouldRefresh) model.scheduleEventRefresh(value.type == "message.complete")
    }
}
