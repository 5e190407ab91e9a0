/*
 * Writes each emitted list of session phase records to the snapshot store, then pauses two
 * seconds.
 */
package com.elderex.client.data.progress

import com.elderex.client.data.repository.SessionPhaseRecord
import com.elderex.client.data.repository.SessionPhaseSnapshot
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class SessionPhaseCollector(
    private val store: SessionPhaseSnapshot
) : FlowCollector<List<SessionPhaseRecord>> {
    override suspend fun emit(value: List<SessionPhaseRecord>) {
        store.write(value)
        // The pause delays the next emission delivered to this collector.
        delay(2_000)
    }
}
