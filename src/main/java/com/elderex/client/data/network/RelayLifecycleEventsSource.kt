package com.elderex.client.data.network

import com.elderex.client.data.auth.AccountSessionManager
import javax.inject.Inject

/** Lifecycle events relayed by the account service. */
class RelayLifecycleEventsSource @Inject constructor(
    private val rest: HermesRestApi,
    private val accountSessions: AccountSessionManager,
)
