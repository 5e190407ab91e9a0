package com.elderex.client.data.video

import kotlin.ranges.LongProgression

data class VideoCacheCoverage(val bytes: Long, val size: Long, val starts: Set<Long>) {
    /**
     * An empty source is never complete.
     */
    val complete: Boolean get() = size > 0 && bytes == size

    // Looks for a missing block from near's block onward, then wraps around to the start.
    fun next(near: Long, attempted: Set<Long>): Long? {
        val block = ArtifactRangeCache.BLOCK_BYTES.toLong()
        // Clamps into the source and rounds down to a block, e.g. near 600000 gives 524288.
        val start = near.coerceIn(0, (size - 1).coerceAtLeast(0)) / block * block
        // Returns null once every block is cached or attempted, and when size is 0.
        return nextMissing(attempted, start until size step block) ?: nextMissing(attempted, 0 until start step block)
    }

    private fun nextMissing(attempted: Set<Long>, range: LongProgression) =
        range.firstOrNull { it !in starts && it !in attempted }
}
