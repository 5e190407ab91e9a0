/*
 * Holds the bookkeeping for one precache session. state is the read-only view of mutableState,
 * while the mutex, identity, low-space flag, generation and attempted set stay internal to the
 * module.
 */
package com.elderex.client.data.video

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

internal class VideoPrecacheSession {
    internal val mutableState = MutableStateFlow(VideoPrecacheState())
    val state: StateFlow<VideoPrecacheState> = mutableState
    internal val runMutex = Mutex()
    internal var identity: String? = null
    internal var sawLowSpace: Boolean = false
    internal var generation: Long? = null
    internal val attempted = mutableSetOf<Long>()
}
