/*
 * Each collect call starts its own upstream collection and routes it through ProvidersCollector,
 * so every catalog value becomes one provider-list emission.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.network.ModelProviderDto
import com.elderex.client.data.repository.ModelCatalogStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter that extracts providers from ActiveCatalog.
 */
private class ProvidersFlow(
    private val upstream: Flow<ModelCatalogStore.ActiveCatalog>,
) : Flow<List<ModelProviderDto>> {
    override suspend fun collect(collector: FlowCollector<List<ModelProviderDto>>) {
        // Suspends until the upstream completes or is cancelled.
        upstream.collect(ProvidersCollector(collector))
    }
}
