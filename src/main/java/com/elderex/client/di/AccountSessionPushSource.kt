/*
 * Turns the account session stream into distinct push identities and passes control connection
 * requests through to the session manager. Null sessions are skipped, and an identity is emitted
 * only when its base URL, account or installation changes.
 */
package com.elderex.client.di

import com.elderex.client.data.auth.AccountControlConnection
import com.elderex.client.data.auth.AccountSession
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.notifications.push.PushAccountSource
import com.elderex.client.notifications.push.PushIdentity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/** Exposes the current account session as the push identity source. */
private class AccountSessionPushSource(private val sessions: AccountSessionManager) : PushAccountSource {
    override val identity: Flow<PushIdentity>
        get() = sessions.session.filterNotNull()
            .map { session: AccountSession -> PushIdentity(session.baseUrl, session.accountId, session.installationId) }
            .distinctUntilChanged()

    /**
     * Asks the session manager on every call and keeps nothing, so each caller gets whatever
     * connection the manager returns at that moment.
     */
    override suspend fun controlConnection(): AccountControlConnection = sessions.accountControlConnection()
}
