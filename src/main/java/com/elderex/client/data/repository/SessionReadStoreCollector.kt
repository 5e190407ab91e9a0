/*
 * Adapts a preferences flow for an untyped collector: each snapshot is reduced to the value at the
 * store's known key, or null when that key is absent.
 */
package com.elderex.client.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SessionReadStoreCollector(
    private val collector: FlowCollector<Any?>,
    private val store: SessionReadStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // 取出 knownKey 对应的值并转发给下游
        collector.emit(value[store.knownKey])
    }
}
