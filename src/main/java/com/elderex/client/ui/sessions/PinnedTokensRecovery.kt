package com.elderex.client.ui.sessions

import kotlinx.coroutines.flow.FlowCollector

// Falls back to an empty set when the pinned token flow fails.
internal suspend fun FlowCollector<Set<String>>.emitEmptyPinnedTokens(e: Throwable) {
    // The exception is dropped; the flow keeps going as if nothing was pinned.
    emit(emptySet())
}
