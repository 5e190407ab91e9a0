/*
 * Inclusive byte range from start to end, e.g. 0..99 has length 100; complete once downloaded
 * reaches length.
 */
package com.elderex.client.update

import kotlinx.serialization.Serializable

@Serializable
data class UpdateDownloadSegment(
    val start: Long, val end: Long, val downloaded: Long = 0L
) { val length: Long get() = end - start + 1; val complete: Boolean get() = downloaded >= length }
