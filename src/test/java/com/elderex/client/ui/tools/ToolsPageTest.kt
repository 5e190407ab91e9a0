package com.elderex.client.ui.tools

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.elderex.client.ProgramHarness
import com.elderex.client.startSignedIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Agents & tools, the page ManagementScreen's row leads to, against the gateway stand-in's toolsets. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ToolsPageTest {
    @get:Rule
    val harness = ProgramHarness()
    private val compose get() = harness.compose

    @Test
    fun aToolsetIsSwitchedOffFromManagement() {
        harness.startSignedIn()
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Management").performClick()
        // onFirst picks a single node in case the label matches more than one.
        compose.onAllNodesWithText("Agents & tools").onFirst().performClick()
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("fetch")).fetchSemanticsNodes().isNotEmpty() }
        // Matching on toggleable plus text makes the click land on the switch and not on a plain
        // label reading Web.
        val webSwitch = compose.onNode(isToggleable() and hasText("Web"))
        webSwitch.performClick()
        // Polls until the switch reads off, since the change need not show on the next frame.
        compose.waitUntil(20_000) { runCatching { webSwitch.assertIsOff() }.isSuccess }
    }
}
