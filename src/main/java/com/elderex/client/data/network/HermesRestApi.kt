package com.elderex.client.data.network

import com.elderex.client.data.auth.AccountSessionManager
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

/** REST client of the gateway: direct on [okHttp], routed through the account service on [accountOkHttp]. */
class HermesRestApi(
    private val okHttp: OkHttpClient,
    private val accountOkHttp: OkHttpClient,
    private val json: Json,
    private val accountSessions: AccountSessionManager,
    private val recoverySignal: RoutedRestRecoverySignal,
)
