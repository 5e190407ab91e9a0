package com.elderex.client.ui.chat

import com.elderex.client.ui.models.ModelRecent
import kotlinx.coroutines.flow.FlowCollector

internal class RecentsCollector(
    private val collector: FlowCollector<List<ModelRecent>>,
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        // Each stored entry holds two fields separated by a NUL character; malformed entries are skipped.
        val mapped = value.mapNotNull { line ->
            val parts = line.split('\u0000')
            // An entry with no separator, or with two, splits into 1 or 3 parts and is dropped.
            if (parts.size == 2) ModelRecent(parts[0], parts[1]) else null
        }
        collector.emit(mapped)
    }
}
