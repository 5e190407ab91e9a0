/*
 * Decides when the chat list's first presentation is ready by setting a shared flag, which also
 * gates loading older messages. It uses an immediate decision from the chat state when there is
 * one. Otherwise it checks the visible layout once per frame until that layout settles.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import com.elderex.client.domain.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.chatMessageListPresentation(
    state: ChatUiState,
    displayMessages: List<ChatMessage>,
    listState: LazyListState,
    semanticViewport: ChatViewportController,
    restoringOnEntry: Boolean,
    initialPresentationReady: MutableState<Boolean>,
    waitingForInitialTail: State<Boolean>
) {
    if (initialPresentationReady.value) return

    // A non-null result settles readiness without waiting on any frames.
    val immediate = immediatePresentationDecision(
        initialPresentationReady.value,
        state.isGenerating,
        state.historyLoading,
        state.historyLoaded,
        displayMessages.isNotEmpty()
    )
    if (immediate != null) {
        initialPresentationReady.value = immediate
        return
    }

    // Wait until the visible layout stays unchanged for a few frames, or until the frame budget runs out.
    var previousVisibleSignature: List<Triple<Any, Int, Int>>? = null
    var stableFrames = 0
    var frames = 0
    while (isActive) {
        withFrameNanos { _ -> }
        val visible = listState.layoutInfo.visibleItemsInfo
        // A frame counts toward both counters only when items are visible and the viewport has no
        // pending parses, no restore and no initial-tail wait.
        if (visible.isNotEmpty() && semanticViewport.pendingParses <= 0 && !semanticViewport.isRestoring && !waitingForInitialTail.value) {
            frames++
            val signature = visible.map { Triple(it.key, it.offset, it.size) }
            // Any change in a visible item's key, offset or size restarts the run of stable
            // frames.
            if (signature == previousVisibleSignature) stableFrames++ else stableFrames = 0
            previousVisibleSignature = signature
            // This is true when the list rests at offset zero of item zero.
            val settledAtStreamingTail = listState.firstVisibleItemIndex == 0 &&
                listState.firstVisibleItemScrollOffset == 0
            // Since && binds tighter than ||, four identical frames are enough when settled at the
            // tail or when restoring. Thirty counted frames force readiness in every case.
            if ((settledAtStreamingTail || restoringOnEntry) && stableFrames >= 4 || frames >= 30) {
                initialPresentationReady.value = true
                return
            }
        } else {
            // Clearing the signature makes the first frame after waiting count as changed.
            stableFrames = 0
            previousVisibleSignature = null
            // Suspend until parsing, restoration and the initial tail wait are all done.
            snapshotFlow {
                semanticViewport.pendingParses == 0 && !semanticViewport.isRestoring && !waitingForInitialTail.value
            }.first { it }
        }
    }
}
