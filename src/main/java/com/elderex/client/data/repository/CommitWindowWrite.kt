package com.elderex.client.data.repository

/**
 * Caps how many transcript windows WindowCache keeps before it evicts the least recently used one.
 */
internal const val PAGINATOR_WINDOW_CAPACITY = 10

internal suspend fun writeCommittedWindow(store: TranscriptStore, key: String, payload: String) {
    // Persists the committed window payload under its key.
    store.write(key, payload)
}
