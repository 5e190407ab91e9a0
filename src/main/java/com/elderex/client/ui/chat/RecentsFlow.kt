package com.elderex.client.ui.chat

import com.elderex.client.ui.models.ModelRecent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter that converts recents from storage format (List<String>) to domain format (List<ModelRecent>).
 */
internal class RecentsFlow(
    private val upstream: Flow<List<String>>,
) : Flow<List<ModelRecent>> {
    /**
     * Each collector gets its own upstream subscription; emissions match upstream one for one.
     */
    override suspend fun collect(collector: FlowCollector<List<ModelRecent>>) {
        upstream.collect(RecentsCollector(collector))
    }
}
