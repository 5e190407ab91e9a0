package com.elderex.client.ui.chat

import com.elderex.client.data.repository.ModelCatalogStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter that extracts refreshing state from ActiveCatalog.
 * Only emits true if refreshing AND no providers exist.
 */
internal class RefreshingFlow(
    private val upstream: Flow<ModelCatalogStore.ActiveCatalog>,
) : Flow<Boolean> {
    /**
     * Emits once per catalog, so equal values repeat; no distinct filtering happens here.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(RefreshingCollector(collector))
    }
}
