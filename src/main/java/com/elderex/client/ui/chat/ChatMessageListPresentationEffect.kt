/*
 * Decides when the chat list's first screen may be shown and stores the result in
 * initialPresentationReady. It first tries a decision from the UI state alone. Otherwise, once per
 * frame, it checks that items are visible and that the viewport controller is idle, then compares
 * a snapshot of each visible item's key, offset and size with the previous frame's. Stable frames
 * at the tail, or during an entry restore, mark it ready. A cap on ready frames also ends the
 * wait.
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

/**
 * 判断首屏是否可以呈现，并把结果写入 [initialPresentationReady]。
 */
internal suspend fun chatMessageListPresentationEffect(
  scope: CoroutineScope,
  state: ChatUiState,
  displayMessages: List<ChatMessage>,
  listState: LazyListState,
  semanticViewport: ChatViewportController,
  restoringOnEntry: Boolean,
  initialPresentationReady: MutableState<Boolean>,
  waitingForInitialTail: State<Boolean>
) {
  // Once ready is set, later runs exit at once.
  if (initialPresentationReady.value) return

  // 能根据当前状态直接决定时立即写入，否则继续轮询布局。
  val immediate = immediatePresentationDecision(
    initialPresentationReady = initialPresentationReady.value,
    isGenerating = state.isGenerating,
    historyLoading = state.historyLoading,
    historyLoaded = state.historyLoaded,
    hasMessages = displayMessages.isNotEmpty()
  )
  // A null result means the state alone cannot decide. A non-null result, whether true or false,
  // is stored as final.
  if (immediate != null) {
    initialPresentationReady.value = immediate
    return
  }

  // 轮询布局稳定
  var prevKeys: List<Triple<Any, Int, Int>>? = null
  // stableFrames counts consecutive frames with an identical snapshot. totalFrames counts only
  // frames in which the viewport was ready.
  var stableFrames = 0
  var totalFrames = 0
  while (scope.isActive) {
    withFrameNanos { }
    val visible = listState.layoutInfo.visibleItemsInfo
    val viewportReady = visible.isNotEmpty()
      &&
        semanticViewport.pendingParses <= 0 &&
        !semanticViewport.isRestoring &&
        !waitingForInitialTail.value
    if (viewportReady) {
      totalFrames++
      val keys = visible.map { Triple(it.key, it.offset, it.size) }
      // The first ready frame has no previous snapshot, so it needs five identical frames in a row
      // to reach four.
      if (keys == prevKeys) stableFrames++ else stableFrames = 0
      prevKeys = keys
      // Ready once the visible items' key/offset/size have held for at least 4 frames
      // while at the tail (or while restoring on entry), or after 30 laid-out frames at most.
      val atTail = listState.firstVisibleItemIndex == 0 &&
        listState.firstVisibleItemScrollOffset == 0
      val structurallyStable = (atTail || restoringOnEntry) && stableFrames >= 4
      // The 30-frame cap applies even away from the tail.
      if (structurallyStable || totalFrames >= 30) {
        initialPresentationReady.value = true
        break
      }
    } else {
      // Stability is reset, so it must build up again after the viewport stops being ready.
      stableFrames = 0
      prevKeys = null
      // Wait until parsing, restoring and the initial tail wait have all finished.
      snapshotFlow {
        semanticViewport.pendingParses == 0 &&
          !semanticViewport.isRestoring &&
          !waitingForInitialTail.value
      }
        .first { it }
    }
  }
}
