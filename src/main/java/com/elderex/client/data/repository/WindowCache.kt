package com.elderex.client.data.repository

import com.elderex.client.domain.ChatMessage

/**
 * Initial capacity is the cap plus two, and access order makes eviction least recently used.
 */
internal class WindowCache : LinkedHashMap<String, TranscriptWindow>(
    PAGINATOR_WINDOW_CAPACITY + 2,
    0.75f,
    true,
) {
    /**
     * Evicts the eldest entry once an insert pushes size past PAGINATOR_WINDOW_CAPACITY.
     */
    override fun removeEldestEntry(
        eldest: Map.Entry<String, TranscriptWindow>?,
    ): Boolean = size > PAGINATOR_WINDOW_CAPACITY
}

/** A committed history window: the answer as received and the turns it decoded to. */
internal data class TranscriptWindow(val payload: String, val messages: List<ChatMessage>)
