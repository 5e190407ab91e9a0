package com.elderex.client.ui.chat

// Video positions by string key, in access order; keeps at most 64 entries.
internal class VideoPositionMap : LinkedHashMap<String, Long>(16, 0.75f, true) {
    /**
     * Access order makes eldest the least recently used; the 65th key evicts it.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Long>?): Boolean = size > 64
}
