/*
 * Calls the latest load-older callback when the last visible item comes within the final four
 * items of the list. It does nothing until the first screen is ready, and it fires once per entry
 * into that zone.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun chatMessageListLoadOlderEffect(
  initialPresentationReady: MutableState<Boolean>,
  listState: LazyListState,
  latestLoadOlder: State<() -> Unit>
) {
  // Returns without watching the list while the first screen is not ready yet.
  if (!initialPresentationReady.value) return
  // 最后一个可见项距列表末端不超过 3 项时加载更早的消息。
  snapshotFlow {
    val info = listState.layoutInfo
    val last = info.visibleItemsInfo.lastOrNull()
    // For example, with 20 items this is true once the last visible index reaches 16.
    // distinctUntilChanged then lets only a false-to-true change trigger a load.
    last != null && info.totalItemsCount > 1 && last.index >= info.totalItemsCount - 1 - 3
  }
    .distinctUntilChanged()
      .collect { atTop -> if (atTop) latestLoadOlder.value() }
}
