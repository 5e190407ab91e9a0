/*
 * Reloads older history, optionally after a manual refresh finishes first.
 */
package com.elderex.client.ui.chat

internal suspend fun ChatViewModel.retryOlderHistory(resync: Boolean) {
    if (resync) {
        startManualRefresh()
        refreshJob?.join()
    }
    loadOlderPages(false)
}
