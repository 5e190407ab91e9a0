package com.elderex.client

import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.auth.AccountSession
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountSessionStore
import com.elderex.client.data.auth.AccountTransportMode
import com.elderex.client.ui.startup.StartupUiState
import com.elderex.client.ui.startup.StartupViewModel
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * Lets the main looper's clock run (the startup's timed phases are delays on it) while requests
 * finish on IO, until [done] holds; [state] names what was seen when it never does.
 */
internal fun ProgramHarness.settle(seconds: Long = 20, state: () -> String = { "" }, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out: ${state()}" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        compose.waitForIdle()
        Thread.sleep(20)
    }
}

internal fun MainActivity.startup(): StartupViewModel = ViewModelProvider(this)[StartupViewModel::class.java]

/** Launches with nothing configured but the account service's address: the program opens sign-in. */
internal fun ProgramHarness.launchUnconfigured(): MainActivity {
    standIns.credentials.clear()
    AccountSessionStore(standIns.credentials).saveServiceUrl(standIns.accountUrl)
    lateinit var activity: MainActivity
    launch().onActivity { activity = it }
    settle { compose.onAllNodesWithText("Send code").fetchSemanticsNodes().isNotEmpty() }
    return activity
}

/** Asks for a code on the sign-in page; the account stand-in logs it, as it would e-mail it. */
internal fun ProgramHarness.sendCode(email: String): String {
    compose.onNodeWithTag("account-email").performTextInput(email)
    compose.onNodeWithText("Send code").performClick()
    settle { compose.onAllNodesWithText("Start over").fetchSemanticsNodes().isNotEmpty() }
    return standIns.log.last { "sign-in code for $email" in it }.substringAfterLast(": ")
}

internal fun ProgramHarness.enterCode(code: String) {
    compose.onNodeWithTag("account-code").performTextInput(code)
    compose.onNodeWithText("Sign in").performClick()
}

/** A first start signed in through the sign-in page, the account's device picked, the startup done. */
internal fun ProgramHarness.signInFromFirstStart(email: String): MainActivity {
    val activity = launchUnconfigured()
    enterCode(sendCode(email))
    settle { compose.onAllNodesWithText("Gateway stand-in").fetchSemanticsNodes().isNotEmpty() }
    compose.onNodeWithText("Gateway stand-in").performClick()
    awaitSignedIn(activity)
    return activity
}

/** Lets the program run until its startup has ended in account mode, the way a finished sign-in leaves it. */
internal fun ProgramHarness.awaitSignedIn(activity: MainActivity) =
    settle(state = { "${activity.startup().state.value} ${activity.accountSessions.transportMode()}" }) {
        activity.startup().state.value == StartupUiState.Hidden && activity.accountSessions.transportMode() == AccountTransportMode.ACCOUNT
    }

/** Gives the gateway a default-profile session whose turns are [prompts], each answered, and signs the app in; answers its id. */
internal fun ProgramHarness.seedChat(vararg prompts: String): String {
    val chat = standIns.run { sessions; chat }
    return runBlocking { chat.createSession("default").id.also { id -> prompts.forEach { chat.submit(id, it) } } }
        .also { signInTheApp() }
}

/**
 * Starts the program and opens, from the sessions list, the chat whose title holds [title] once the startup has ended,
 * so that nothing the startup still reloads moves the chat under the test.
 */
internal fun ProgramHarness.openFromList(title: String) {
    lateinit var activity: MainActivity
    launch().onActivity { activity = it }
    settle(state = { "${activity.startup().state.value}" }) {
        activity.startup().state.value == StartupUiState.Hidden &&
            compose.onAllNodesWithText(title, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
    compose.onAllNodesWithText(title, substring = true).onFirst().performClick()
}

/**
 * The app's graph is built with the Application, before the stand-ins exist, so its account manager
 * loaded no session: hand it the session the stand-ins signed in, as a sign-in in the app would.
 */
@Suppress("UNCHECKED_CAST")
internal fun ProgramHarness.signInTheApp() {
    val component = ApplicationProvider.getApplicationContext<HermesApp>().generatedComponent()
    val provider = component.javaClass.getDeclaredField("provideAccountSessionManagerProvider")
        .apply { isAccessible = true }.get(component) as javax.inject.Provider<*>
    val manager = provider.get() as AccountSessionManager
    val session = AccountSessionManager::class.java.getDeclaredField("_session").apply { isAccessible = true }
    (session.get(manager) as MutableStateFlow<AccountSession?>).value = standIns.sessions.session.value
}
