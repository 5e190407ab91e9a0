/*
 * Unwraps each active catalog from upstream into its provider list and hands it to the wrapped
 * collector.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.network.ModelProviderDto
import com.elderex.client.data.repository.ModelCatalogStore
import kotlinx.coroutines.flow.FlowCollector

internal class ProvidersCollector(
    private val collector: FlowCollector<List<ModelProviderDto>>,
) : FlowCollector<ModelCatalogStore.ActiveCatalog> {
    override suspend fun emit(value: ModelCatalogStore.ActiveCatalog) {
        // Empty provider lists pass through unchanged.
        collector.emit(value.providers)
    }
}
