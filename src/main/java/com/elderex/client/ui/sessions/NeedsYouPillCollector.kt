package com.elderex.client.ui.sessions

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the NeedsYou "pill" (badge) state.
 * Hides the pill once the list's first visible item is the top one.
 */
internal class NeedsYouPillCollector(
    private val needsYouPill: MutableState<Int>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Only index zero clears the pill; other indexes leave its count unchanged.
        if (value == 0) needsYouPill.value = 0
    }
}
