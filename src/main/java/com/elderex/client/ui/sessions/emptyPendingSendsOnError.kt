package com.elderex.client.ui.sessions

import com.elderex.client.data.repository.UnsentRecord
import kotlinx.coroutines.flow.FlowCollector

/** Falls back to an empty list when the pending-sends flow fails. */
internal suspend fun emptyPendingSendsOnError(collector: FlowCollector<List<UnsentRecord>>, e: Throwable) {
    // The error is dropped, so collectors see no pending sends instead of a failure.
    collector.emit(emptyList())
}
