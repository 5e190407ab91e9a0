/*
 * Unwraps each active catalog to its provider list and passes that list downstream unchanged.
 */
package com.elderex.client.ui.chat

internal class ProvidersMapCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<List<com.elderex.client.data.network.ModelProviderDto>>,
) : kotlinx.coroutines.flow.FlowCollector<com.elderex.client.data.repository.ModelCatalogStore.ActiveCatalog> {
    override suspend fun emit(value: com.elderex.client.data.repository.ModelCatalogStore.ActiveCatalog) {
        // Suspends until the downstream collector has finished with the list.
        collector.emit(value.providers)
    }
}
