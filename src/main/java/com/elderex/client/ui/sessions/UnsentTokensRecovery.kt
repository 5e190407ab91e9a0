package com.elderex.client.ui.sessions

import kotlinx.coroutines.flow.FlowCollector

// Falls back to an empty set when the unsent token flow fails.
internal suspend fun FlowCollector<Set<String>>.emitEmptyUnsentTokens(e: Throwable) {
    // The exception is dropped; the flow keeps going as if nothing was unsent.
    emit(emptySet())
}
