/*
 * Wraps one write of a fixed payload under a fixed key to the transcript store.
 */
package com.elderex.client.data.repository

import kotlinx.coroutines.CoroutineScope

private class CommitWindowWriter(
    private val store: TranscriptStore,
    private val key: String,
    private val payload: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        store.write(key, payload)
    }
}
