/*
 * Reacts to each connection change by refreshing the view model: local drafts reload the draft
 * model, and other sessions refresh access using the current runtime's live handle, if one exists.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.network.ConnectionState
import kotlinx.coroutines.flow.FlowCollector

/** Re-pulls the stored session whenever the connection state changes. */
internal class ConnectionStateCollector(private val model: ChatViewModel) :
    FlowCollector<ConnectionState> {
    override suspend fun emit(value: ConnectionState) {
        // The emitted state itself is unused, and a blank stored session id skips any refresh.
        val id = model.storedSessionId.takeIf { it.isNotBlank() } ?: return
        if (model.localDraft) {
            model.refreshDraftModel(trackCompletion = true)
            return
        }
        model.refreshSessionAccess(
            id = id,
            profile = model.currentProfile,
            activeHandle = model.runtimeKey?.let { key ->
                model.runtimeStore.runtimes.value[key]?.liveHandle
            },
        )
    }
}
