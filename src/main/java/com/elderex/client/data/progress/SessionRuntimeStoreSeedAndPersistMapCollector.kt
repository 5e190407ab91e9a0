/*
 * Turns each emitted runtime map into a list of persisted phase records and forwards it
 * downstream. Runtimes that the store converts to null are dropped.
 */
package com.elderex.client.data.progress

import com.elderex.client.data.repository.SessionPhaseRecord
import kotlinx.coroutines.flow.FlowCollector

class SessionRuntimeStoreSeedAndPersistMapCollector<T>(
    private val downstream: FlowCollector<List<SessionPhaseRecord>>,
    private val store: SessionRuntimeStore,
) : FlowCollector<Map<T, SessionRuntime>> {
    /**
     * Map keys are ignored, and values keep the map's iteration order.
     */
    override suspend fun emit(value: Map<T, SessionRuntime>) {
        downstream.emit(
            value.values.mapNotNull { runtime ->
                this.store.toPersistedRecord(runtime)
            },
        )
    }
}
