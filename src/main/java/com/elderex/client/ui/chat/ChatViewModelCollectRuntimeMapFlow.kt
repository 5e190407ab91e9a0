/*
 * Each collection of this flow subscribes to the upstream runtime map flow and reduces every
 * emitted map to one key's runtime.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.progress.SessionRuntime
import com.elderex.client.data.progress.SessionRuntimeKey

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Narrows the runtime map down to the entry stored under [key]. */
internal class ChatViewModelCollectRuntimeMapFlow(
    private val upstream: Flow<
        Map<SessionRuntimeKey, SessionRuntime>,
        >,
    private val key: SessionRuntimeKey,
) : Flow<SessionRuntime?> {
    override suspend fun collect(
        collector: FlowCollector<SessionRuntime?>,
    ) {
        // No deduplication happens here, so identical consecutive values, including repeated
        // nulls, all reach the collector.
        upstream.collect(ChatViewModelCollectRuntimeMapCollector(collector, key))
    }
}
