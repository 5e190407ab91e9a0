/*
 * Wraps a flow of runtime maps so that collecting it yields one list of phase records per upstream
 * map, using the matching collector.
 */
package com.elderex.client.data.progress

import com.elderex.client.data.repository.SessionPhaseRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SessionRuntimeStoreSeedAndPersistMapFlow<T>(
    private val upstream: Flow<Map<T, SessionRuntime>>,
    private val store: SessionRuntimeStore,
) : Flow<List<SessionPhaseRecord>> {
    override suspend fun collect(collector: FlowCollector<List<SessionPhaseRecord>>) {
        // Each collect starts a fresh upstream collection, so the flow stays cold.
        this.upstream.collect(
            SessionRuntimeStoreSeedAndPersistMapCollector(
                downstream = collector,
                store = store,
            ),
        )
    }
}
