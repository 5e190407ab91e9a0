package com.elderex.client.ui.profiles

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elderex.client.ProgramHarness
import com.elderex.client.settle
import com.elderex.client.signInFromFirstStart
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfilesScreenTest {
    @get:Rule val program = ProgramHarness(listOf("default", "work"))

    @Test
    fun pickingAProfileMakesItTheActiveOne() {
        val activity = program.signInFromFirstStart("ada@example.org")
        activity.pendingRoute.value = "profiles"
        program.settle { program.compose.onAllNodesWithText("work").fetchSemanticsNodes().isNotEmpty() }
        assertEquals("default", activity.profileManager.active.value)

        program.compose.onNodeWithText("work").performClick()
        program.settle { activity.profileManager.active.value == "work" }
        program.compose.onNode(hasText("work") and hasContentDescription("Active")).assertExists()
    }
}
