package com.elderex.client.data.repository

import com.elderex.client.data.network.LifecycleEventDto
import com.elderex.client.data.network.RelayLifecycleEventsSource
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Lifecycle events read from [source] past the stored [cursor]. */
class LifecycleEventRepository(
    private val source: RelayLifecycleEventsSource,
    private val cursor: LifecycleEventCursorStore,
) {
    // The push handler, the polling job and the connection service may sync at once; one at a time
    // keeps a page from being delivered twice.
    private val mutex = Mutex()

    /**
     * Hands the events past the cursor to [deliver], then acknowledges them and moves the cursor.
     * A failure in [deliver] leaves both alone, so the same events come again next time.
     */
    suspend fun sync(deliver: suspend (List<LifecycleEventDto>) -> Unit): Int = mutex.withLock {
        val page = source.fetch(cursor.read())
        if (page.events.isNotEmpty()) {
            deliver(page.events)
            source.ack(page.events.map { it.id })
        }
        page.cursor?.let(cursor::write)
        page.events.size
    }
}
