package com.elderex.client

import android.content.Intent
import androidx.test.core.app.ActivityScenario
import com.elderex.client.data.auth.AccountSessionStore

/**
 * Starts the program and signs it in to the account with its device chosen, the way the sign-in
 * page ends (the program's graph was built before the stand-ins' sign-in was stored). The pages
 * reach the gateway through the account's device route from then on.
 */
internal fun ProgramHarness.startSignedIn(intent: Intent? = null): ActivityScenario<MainActivity> {
    val session = checkNotNull(standIns.sessions.session.value)
    val tokens = checkNotNull(AccountSessionStore(standIns.credentials).tokens())
    return (if (intent == null) launch() else launch(intent)).onActivity { it.accountSessions.signedIn(session, tokens) }
        .also { compose.waitForIdle() }
}
