package com.elderex.client

import android.content.Intent
import androidx.test.core.app.ActivityScenario
import com.elderex.client.data.auth.AccountSessionStore

/**
 * Starts the program and signs it in to the account with its device chosen, the way the sign-in
 * page ends (the program's graph was built before the stand-ins' sign-in was stored). The pages
 * reach the gateway through the account's device route from then on. It answers once the startup has ended.
 */
internal fun ProgramHarness.startSignedIn(intent: Intent? = null): ActivityScenario<MainActivity> {
    val session = checkNotNull(standIns.sessions.session.value)
    val tokens = checkNotNull(AccountSessionStore(standIns.credentials).tokens())
    lateinit var activity: MainActivity
    val scenario = (if (intent == null) launch() else launch(intent)).onActivity {
        activity = it
        it.accountSessions.signedIn(session, tokens)
        it.startup().onConfigurationSaved()
    }
    // What binds to the signed-in session (the account's model sync, the device route) waits for the sign-in to end.
    awaitSignedIn(activity)
    return scenario
}
