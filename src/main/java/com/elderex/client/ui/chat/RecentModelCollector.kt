/*
 * Turns each emitted list of strings into ModelRecent entries for the downstream collector by
 * splitting each string on the NUL character.
 */
package com.elderex.client.ui.chat

import com.elderex.client.ui.models.ModelRecent
import kotlinx.coroutines.flow.FlowCollector

class RecentModelCollector<T>(
    private val downstream: FlowCollector<List<ModelRecent>>,
) : FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        downstream.emit(
            (value as List<String>).mapNotNull {
                val parts = it.split('\u0000')
                // Strings that do not split into exactly two parts are dropped rather than failing
                // the emission.
                if (parts.size == 2) ModelRecent(parts[0], parts[1]) else null
            },
        )
    }
}
