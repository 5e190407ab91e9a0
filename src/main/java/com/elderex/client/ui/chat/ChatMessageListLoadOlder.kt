/*
 * Calls the most recent load-older callback each time the list scrolls into reach of its final
 * items, but only once the initial presentation is ready.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun chatMessageListLoadOlder(
    initialPresentationReady: MutableState<Boolean>,
    listState: LazyListState,
    latestLoadOlder: State<() -> Unit>
) {
    // Readiness is checked once on entry, so if it is false nothing is collected.
    if (!initialPresentationReady.value) return

    // distinctUntilChanged makes the callback fire only when the value turns from false to true,
    // not on every layout pass.
    snapshotFlow { listState.isNearTop() }
        .distinctUntilChanged()
        .collect { nearTop -> if (nearTop) latestLoadOlder.value.invoke() }
}

private fun LazyListState.isNearTop(): Boolean {
    val layout = layoutInfo
    val last = layout.visibleItemsInfo.lastOrNull() ?: return false
    // With 20 items, this is true once the last visible index reaches 16; a list with one item
    // never triggers it.
    return layout.totalItemsCount > 1 && last.index >= layout.totalItemsCount - 1 - PREFETCH
}

private const val PREFETCH = 3
