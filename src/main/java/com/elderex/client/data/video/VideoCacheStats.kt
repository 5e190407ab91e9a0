/*
 * Snapshot of cache usage; the defaults describe a not-yet-loaded cache at the DEFAULT limit.
 */
package com.elderex.client.data.video

data class VideoCacheStats(
    val loaded: Boolean = false,
    val usedBytes: Long = 0,
    val maxBytes: Long = VideoCacheCapacity.DEFAULT.bytes,
    val lowSpace: Boolean = false,
    val clearPending: Boolean = false,
)
