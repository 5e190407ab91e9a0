package com.elderex.client.ui.account

import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.elderex.client.MainActivity
import com.elderex.client.ProgramHarness
import com.elderex.client.data.auth.AccountSessionStore
import com.elderex.client.data.auth.AccountTransportMode
import com.elderex.client.stubs.AccountStandIn
import com.elderex.client.ui.startup.StartupUiState
import com.elderex.client.ui.startup.StartupViewModel
import androidx.lifecycle.ViewModelProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sign-in, device selection and account deletion, driven from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SignInFlowTest {
    @get:Rule val program = ProgramHarness()

    private lateinit var activity: MainActivity

    /** Nothing configured but the account service's address: the program opens sign-in. */
    private fun launchUnconfigured() {
        program.standIns.credentials.clear()
        AccountSessionStore(program.standIns.credentials).saveServiceUrl(program.standIns.accountUrl)
        program.launch().onActivity { activity = it }
        settle { program.compose.onAllNodesWithText("Send code").fetchSemanticsNodes().isNotEmpty() }
    }

    private fun sendCode(email: String): String {
        program.compose.onNodeWithTag("account-email").performTextInput(email)
        program.compose.onNodeWithText("Send code").performClick()
        settle { program.compose.onAllNodesWithText("Start over").fetchSemanticsNodes().isNotEmpty() }
        return program.standIns.log.last { "sign-in code for $email" in it }.substringAfterLast(": ")
    }

    private fun enterCode(code: String) {
        program.compose.onNodeWithTag("account-code").performTextInput(code)
        program.compose.onNodeWithText("Sign in").performClick()
    }

    /** Signs in through the sign-in page and picks the account's device, as a first start does. */
    private fun signIn(email: String) {
        launchUnconfigured()
        enterCode(sendCode(email))
        settle { program.compose.onAllNodesWithText("Gateway stand-in").fetchSemanticsNodes().isNotEmpty() }
        program.compose.onNodeWithText("Gateway stand-in").performClick()
        settle { startup().state.value == StartupUiState.Hidden && activity.accountSessions.transportMode() == AccountTransportMode.ACCOUNT }
    }

    private fun startup() = ViewModelProvider(activity)[StartupViewModel::class.java]

    /** Lets the main looper's clock run (the startup's timed phases) while requests finish on IO. */
    private fun settle(seconds: Long = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: ${if (::activity.isInitialized) startup().state.value.toString() + " " + activity.accountSessions.transportMode() + " " + activity.chat.connectionState.value else ""}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            program.compose.waitForIdle()
            Thread.sleep(20)
        }
    }

    @Test
    fun signInPicksTheDeviceAndStartsOnTheAccount() {
        signIn("ada@example.org")
        assertEquals(AccountStandIn.DEVICE_ID, activity.accountSessions.session.value?.selectedDeviceId)
        // The account replaced the directly configured gateway.
        assertNull(program.standIns.credentials.load())
    }

    @Test
    fun aWrongCodeShowsItsErrorAndTheRightOneThenSignsIn() {
        launchUnconfigured()
        val code = sendCode("bob@example.org")
        enterCode("000000")
        settle { program.compose.onAllNodesWithTag("account-error").fetchSemanticsNodes().isNotEmpty() }
        program.compose.onNodeWithText("Try again").performClick()
        enterCode(code)
        settle { program.compose.onAllNodesWithText("Choose a device").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(AccountTransportMode.DEVICE_SELECTION_REQUIRED, activity.accountSessions.transportMode())
    }

    @Test
    fun deletingTheAccountEndsItsSessionAndOffersANewSignIn() {
        signIn("cy@example.org")
        activity.pendingRoute.value = "account"
        settle { program.compose.onAllNodesWithContentDescription("More").fetchSemanticsNodes().isNotEmpty() }
        program.compose.onNodeWithContentDescription("More").performClick()
        program.compose.onNodeWithText("Delete account").performClick()
        program.compose.onNodeWithText("Send code").performClick()
        settle { program.compose.onAllNodesWithTag("account-deletion-code").fetchSemanticsNodes().isNotEmpty() }
        val code = program.standIns.log.last { "account deletion code for" in it }.substringAfterLast(": ")
        program.compose.onNodeWithTag("account-deletion-code").performTextInput(code)
        program.compose.onNodeWithText("Delete").performClick()
        settle { program.compose.onAllNodesWithText("Sign in again").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(AccountTransportMode.ACCOUNT_DELETION_COMMITTED, activity.accountSessions.transportMode())
        // The startup's sign-in page lies over the account page; its button is the later one.
        program.compose.onAllNodesWithText("Sign in again").onLast().performClick()
        settle { program.compose.onAllNodesWithText("Send code").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(AccountTransportMode.SIGNED_OUT, activity.accountSessions.transportMode())
    }
}
