/*
 * Reacts to catalog provider lists by asking the view model to backfill providers, and ignores
 * empty lists.
 */
package com.elderex.client.ui.chat

internal class ProvidersCollector(
    private val viewModel: ChatViewModel,
) : kotlinx.coroutines.flow.FlowCollector<List<com.elderex.client.data.network.ModelProviderDto>> {
    override suspend fun emit(value: List<com.elderex.client.data.network.ModelProviderDto>) {
        // Each non-empty emission triggers a backfill, even when the list repeats.
        if (value.isNotEmpty()) viewModel.backfillProvidersFromCatalog()
    }
}
