/*
 * Checks that SessionListTuning.pillarsOf picks the dark palette when dark is true and the light
 * one otherwise, turning each of the six palette ints into a Color in the same order.
 */
package com.elderex.client.ui.tuning

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test

class SessionListTuningStoreTest {
    @Test
    fun pillarsFollowTheSurface() {
        val light = PillarPalette(1, 2, 3, 4, 5, 6)
        val dark = PillarPalette(11, 12, 13, 14, 15, 16)
        val tuning = SessionListTuning(lightPillars = light, darkPillars = dark)
        assertEquals(SessionPillars(Color(11), Color(12), Color(13), Color(14), Color(15), Color(16)), tuning.pillarsOf(dark = true))
        assertEquals(SessionPillars(Color(1), Color(2), Color(3), Color(4), Color(5), Color(6)), tuning.pillarsOf(dark = false))
    }
}
