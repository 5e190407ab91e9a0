package com.elderex.client.data.repository

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HistoryCacheTest {
    @Test
    fun keepsTenHistoriesAndEvictsTheLeastRecentlyRead() {
        val cache = HistoryCache()
        (1..10).forEach { cache["s$it"] = emptyList() }
        cache["s1"]
        cache["s11"] = emptyList()
        assertEquals(10, cache.size)
        assertTrue("s1" in cache)
        assertFalse("s2" in cache)
    }
}
