/*
 * Turns each active catalog into one Boolean for downstream collectors.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.repository.ModelCatalogStore
import kotlinx.coroutines.flow.FlowCollector

internal class RefreshingCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<ModelCatalogStore.ActiveCatalog> {
    override suspend fun emit(value: ModelCatalogStore.ActiveCatalog) {
        // Refreshing with two providers yields false; refreshing with none yields true.
        collector.emit(value.refreshing && value.providers.isEmpty())
    }
}
