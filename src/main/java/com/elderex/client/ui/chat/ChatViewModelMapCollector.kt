package com.elderex.client.ui.chat

import com.elderex.client.data.repository.ModelCatalogStore
import kotlinx.coroutines.flow.FlowCollector

// Maps each active catalog to whether it is still loading with no providers yet.
internal class ChatViewModelMapCollector<T>(
    private val collector: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The unchecked cast throws ClassCastException if upstream emits anything other than an
        // ActiveCatalog.
        val catalog = value as ModelCatalogStore.ActiveCatalog
        val b = catalog.refreshing && catalog.providers.isEmpty()
        collector.emit(b)
    }
}
