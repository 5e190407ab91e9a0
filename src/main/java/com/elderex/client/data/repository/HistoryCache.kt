/*
 * Keeps message histories by key in an access-ordered map, evicting the least recently used entry
 * beyond ten.
 */
package com.elderex.client.data.repository

import com.elderex.client.domain.ChatMessage

/** LRU cap on the message-history cache. */
private const val HISTORY_CACHE_CAP = 10

internal class HistoryCache : LinkedHashMap<String, List<ChatMessage>>(
    HISTORY_CACHE_CAP + 2,
    0.75f,
    true,
) {
    /**
     * Checked after each insert, so adding an eleventh key drops the entry accessed longest ago.
     */
    override fun removeEldestEntry(
        eldest: Map.Entry<String, List<ChatMessage>>?,
    ): Boolean = size > HISTORY_CACHE_CAP
}
