/*
 * Per-scope cache store, where update hands the current record or null to transform, gated by
 * isActive.
 */
package com.elderex.client.data.sync

internal interface ModelPreferenceCacheStore {
    fun clear()

    fun update(
        scope: String,
        isActive: () -> Boolean,
        transform: (ModelPreferenceCache?) -> ModelPreferenceCache?,
    ): ModelPreferenceCache?
}
