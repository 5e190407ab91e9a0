package com.elderex.client.data.repository

import com.elderex.client.data.network.RelayLifecycleEventsSource

/** Lifecycle events read from [source] past the stored [cursor]. */
class LifecycleEventRepository(
    private val source: RelayLifecycleEventsSource,
    private val cursor: LifecycleEventCursorStore,
)
