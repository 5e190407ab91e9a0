package com.elderex.client.data.network

import com.elderex.client.data.auth.AccountSessionManager
import javax.inject.Inject

/** Lifecycle events relayed by the account service. */
class RelayLifecycleEventsSource @Inject constructor(
    private val rest: HermesRestApi,
    private val accountSessions: AccountSessionManager,
) {
    /**
     * Events of the routed device past [after]. Without an account route there is no relay, so the
     * page is empty and the cursor stays where it was.
     */
    suspend fun fetch(after: String?): LifecycleEventPageDto {
        val route = accountSessions.transportRoutingContext() ?: return LifecycleEventPageDto(cursor = after)
        val query = after?.let { "?after=${rest.encode(it)}" }.orEmpty()
        val page = rest.json.decodeFromString(LifecycleEventPageDto.serializer(), rest.getRaw(EVENTS_PATH + query, route.deviceId))
        // The relay serves one device per route, so events that don't name theirs belong to it.
        return page.copy(events = page.events.map { if (it.deviceId == null) it.copy(deviceId = route.deviceId) else it })
    }

    /** Tells the relay these events were handled, in batches of the 500 ids one request takes. */
    suspend fun ack(ids: List<String>) {
        ids.distinct().chunked(500).forEach { rest.postLifecycleEventIds(it, "$EVENTS_PATH/ack") }
    }

    private companion object {
        const val EVENTS_PATH = "/api/lifecycle/events"
    }
}
