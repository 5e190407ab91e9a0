package com.elderex.client.ui.setup

import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.elderex.client.MainActivity
import com.elderex.client.ProgramHarness
import com.elderex.client.data.auth.GatewayConfig
import com.elderex.client.settle
import com.elderex.client.ui.startup.StartupUiState
import com.elderex.client.ui.startup.StartupViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The setup page of a gateway reached directly, reached through the startup's repair. */
@RunWith(RobolectricTestRunner::class)
class FirstSetupTest {
    @get:Rule val program = ProgramHarness()

    @Test
    fun aPastedPairingJsonSetsUpTheGatewayAndAnUnreachableOneSaysSo() {
        // An address the startup can't use sends it to repair, which for a direct gateway is the setup page.
        program.standIns.credentials.save(GatewayConfig("gateway.invalid", ""))
        lateinit var activity: MainActivity
        program.launch().onActivity { activity = it }
        val startup = ViewModelProvider(activity)[StartupViewModel::class.java]
        program.settle { program.compose.onAllNodesWithTag("setup-pairing").fetchSemanticsNodes().isNotEmpty() }

        program.compose.onNodeWithTag("setup-pairing").performTextReplacement("""{"v":1,"url":"http://127.0.0.1:1","token":""}""")
        program.compose.onNodeWithText("Connect").performClick()
        program.settle { program.compose.onAllNodesWithTag("setup-result").fetchSemanticsNodes().isNotEmpty() }
        program.compose.onNodeWithTag("setup-result").assertTextEquals("No gateway answers at this address")

        val gateway = program.standIns.gateway.url
        program.compose.onNodeWithTag("setup-pairing").performTextReplacement("""{"v":1,"url":"$gateway","token":"t0k"}""")
        program.compose.onNodeWithText("Connect").performClick()
        // Saved, the configuration starts the startup again; signed out, it reaches the gateway it names directly.
        program.settle(state = { startup.state.value.toString() }) { startup.state.value == StartupUiState.Hidden }
        assertEquals(GatewayConfig(gateway, "t0k"), program.standIns.credentials.load())
        // The sessions list shows what that gateway holds.
        runBlocking { activity.chat.run { submit(createSession("default").id, "plan the trip") } }
        program.settle { program.compose.onAllNodesWithText("plan the trip").fetchSemanticsNodes().isNotEmpty() }
    }
}
