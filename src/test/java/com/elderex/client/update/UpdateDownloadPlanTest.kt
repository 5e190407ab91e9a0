/*
 * Checks planUpdateSegments and UpdateDownloadSegment: a file is split into contiguous inclusive
 * ranges, and each segment hands out chunks starting from its downloaded offset.
 */
package com.elderex.client.update

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdateDownloadPlanTest {
    @Test
    fun segmentsCoverTheFileOnceAndChunkWithinTheirBounds() {
        val segments = planUpdateSegments(10L)
        // Ten bytes split into four segments of 3, 3, 2 and 2 bytes, with the two leftover bytes
        // going to the first two.
        assertEquals(listOf(0L..2L, 3L..5L, 6L..7L, 8L..9L), segments.map { it.start..it.end })
        // A two-byte file yields two segments, not four.
        assertEquals(2, planUpdateSegments(2L).size)

        var segment = planUpdateSegments(10L * UPDATE_DOWNLOAD_CHUNK_BYTES, connections = 1).single()
        val first = segment.nextRange()!!
        assertEquals(0L until UPDATE_DOWNLOAD_CHUNK_BYTES, first)
        // Advancing with the range just fetched and 100 bytes received makes the next range start
        // at 100.
        segment = segment.advance(first, 100L)
        assertEquals(100L, segment.nextRange()!!.first)
        // Advancing again with that stale range is refused.
        assertTrue(runCatching { segment.advance(first, 1L) }.isFailure)

        val last = UpdateDownloadSegment(0L, 9L, downloaded = 10L)
        // The downloaded count equals the segment's ten bytes, so nothing is left to fetch.
        assertNull(last.nextRange())
    }
}
