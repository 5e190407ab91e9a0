/*
 * Loads older history pages, first waiting for a manual refresh to finish when resync is set.
 */
package com.elderex.client.ui.chat

internal suspend fun loadEntireHistoryJob(model: ChatViewModel, resync: Boolean) {
    if (resync) {
        model.startManualRefresh()
        model.refreshJob?.join()
    }
    model.loadOlderPages(true)
}
