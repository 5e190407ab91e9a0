package com.elderex.client.ui.account

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.elderex.client.ProgramHarness
import com.elderex.client.data.auth.AccountTransportMode
import com.elderex.client.enterCode
import com.elderex.client.launchUnconfigured
import com.elderex.client.sendCode
import com.elderex.client.settle
import com.elderex.client.signInFromFirstStart
import com.elderex.client.startup
import com.elderex.client.ui.startup.StartupUiState
import com.elderex.client.stubs.AccountStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in, device selection and account deletion, driven from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SignInFlowTest {
    @get:Rule val program = ProgramHarness()

    /**
     * Hands the predicate to the harness, which waits until the predicate holds.
     */
    private fun settle(done: () -> Boolean) = program.settle(done = done)

    @Test
    fun signInPicksTheDeviceAndStartsOnTheAccount() {
        val activity = program.signInFromFirstStart("ada@example.org")
        assertEquals(AccountStandIn.DEVICE_ID, activity.accountSessions.session.value?.selectedDeviceId)
        // The navigation host reports the page it shows to the startup: the sessions list.
        assertTrue(activity.startup().describe(StartupUiState.Hidden).endsWith("destination=Sessions"))
        // The account replaced the directly configured gateway.
        assertNull(program.standIns.credentials.load())
    }

    @Test
    fun aWrongCodeShowsItsErrorAndTheRightOneThenSignsIn() {
        val activity = program.launchUnconfigured()
        val code = program.sendCode("bob@example.org")
        // This code is not the one returned by sendCode, so the flow must show an error instead of
        // signing in.
        program.enterCode("000000")
        settle { program.compose.onAllNodesWithTag("account-error").fetchSemanticsNodes().isNotEmpty() }
        // Try again returns to code entry, where the real code is then accepted.
        program.compose.onNodeWithText("Try again").performClick()
        program.enterCode(code)
        settle { program.compose.onAllNodesWithText("Choose a device").fetchSemanticsNodes().isNotEmpty() }
        // A valid code leads to the device chooser, and the transport mode says a device choice is
        // still required.
        assertEquals(AccountTransportMode.DEVICE_SELECTION_REQUIRED, activity.accountSessions.transportMode())
    }

    @Test
    fun deletingTheAccountEndsItsSessionAndOffersANewSignIn() {
        val activity = program.signInFromFirstStart("cy@example.org")
        // Goes to the account page by setting pendingRoute, not by tapping through the menus.
        activity.pendingRoute.value = "account"
        settle { program.compose.onAllNodesWithContentDescription("More").fetchSemanticsNodes().isNotEmpty() }
        program.compose.onNodeWithContentDescription("More").performClick()
        program.compose.onNodeWithText("Delete account").performClick()
        program.compose.onNodeWithText("Send code").performClick()
        settle { program.compose.onAllNodesWithTag("account-deletion-code").fetchSemanticsNodes().isNotEmpty() }
        // Takes the newest log line about a deletion code; the code is the text after its last ":
        // ".
        val code = program.standIns.log.last { "account deletion code for" in it }.substringAfterLast(": ")
        program.compose.onNodeWithTag("account-deletion-code").performTextInput(code)
        program.compose.onNodeWithText("Delete").performClick()
        settle { program.compose.onAllNodesWithText("Sign in again").fetchSemanticsNodes().isNotEmpty() }
        // Deletion is committed while the account page is still shown. The mode becomes SIGNED_OUT
        // only after Sign in again is pressed.
        assertEquals(AccountTransportMode.ACCOUNT_DELETION_COMMITTED, activity.accountSessions.transportMode())
        // The startup's sign-in page lies over the account page; its button is the later one.
        program.compose.onAllNodesWithText("Sign in again").onLast().performClick()
        settle { program.compose.onAllNodesWithText("Send code").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(AccountTransportMode.SIGNED_OUT, activity.accountSessions.transportMode())
    }
}
