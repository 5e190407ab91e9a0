/*
 * Mirrors each catalog snapshot's refreshing state as a Boolean flow, with one emission per
 * upstream value.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.repository.ModelCatalogStore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ModelCatalogRefreshingFlow(
    private val upstream: Flow<ModelCatalogStore.ActiveCatalog>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Upstream is collected in the caller's coroutine, because no buffering or context switch
        // is added here.
        upstream.collect { catalog ->
            collector.emit(catalog.refreshing)
        }
    }
}
