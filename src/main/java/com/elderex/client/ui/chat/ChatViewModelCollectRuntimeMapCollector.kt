/*
 * Lets a single-runtime collector accept whole runtime maps by forwarding only one key's entry.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.progress.SessionRuntime
import com.elderex.client.data.progress.SessionRuntimeKey

import kotlinx.coroutines.flow.FlowCollector

internal class ChatViewModelCollectRuntimeMapCollector(
    private val collector: FlowCollector<
        SessionRuntime?,
        >,
    private val key: SessionRuntimeKey,
) : FlowCollector<
    Map<SessionRuntimeKey, SessionRuntime>,
    > {
    /**
     * A missing key forwards null, so removals still reach the collector.
     */
    override suspend fun emit(
        value: Map<SessionRuntimeKey, SessionRuntime>,
    ) = collector.emit(value[key])
}
