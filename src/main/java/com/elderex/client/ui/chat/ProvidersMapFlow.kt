/*
 * Turns a flow of active catalogs into a flow of their provider lists, emitting one list per
 * catalog in source order.
 */
package com.elderex.client.ui.chat

internal class ProvidersMapFlow(
    private val source: kotlinx.coroutines.flow.Flow<com.elderex.client.data.repository.ModelCatalogStore.ActiveCatalog>,
) : kotlinx.coroutines.flow.Flow<List<com.elderex.client.data.network.ModelProviderDto>> {
    override suspend fun collect(
        collector: kotlinx.coroutines.flow.FlowCollector<List<com.elderex.client.data.network.ModelProviderDto>>,
    ) {
        // Each collect call collects source again through a new ProvidersMapCollector.
        source.collect(ProvidersMapCollector(collector))
    }
}
