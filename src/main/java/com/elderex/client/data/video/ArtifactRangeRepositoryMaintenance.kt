/*
 * Runs one cache maintenance pass on the repository with the flag set, and ignores any IOException
 * it throws.
 */
package com.elderex.client.data.video

import java.io.IOException

internal suspend fun ArtifactRangeRepository.maintainCache() {
    try {
        cache.maintain(true)
    } catch (_: IOException) {
        // Maintenance failures are ignored.
    }
}
