/*
 * Emits, for each catalog snapshot, whether the catalog settled empty: no providers, no refresh
 * running, and either loaded or failed.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.repository.ModelCatalogStore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ModelCatalogIdleFlow(
    private val upstream: Flow<ModelCatalogStore.ActiveCatalog>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Equal flags from consecutive snapshots are emitted again, because nothing here drops
        // repeats.
        upstream.collect { catalog ->
            collector.emit(catalog.providers.isEmpty() && !catalog.refreshing && (catalog.failed || catalog.loaded))
        }
    }
}
