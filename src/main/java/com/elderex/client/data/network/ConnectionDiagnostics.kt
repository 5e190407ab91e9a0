package com.elderex.client.data.network

import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.CredentialStore
import com.elderex.client.di.UpdateHttpClient
import javax.inject.Inject
import okhttp3.OkHttpClient

/** Probes the configured connection for the startup and health screens. */
class ConnectionDiagnostics @Inject constructor(
    @UpdateHttpClient private val publicClient: OkHttpClient,
    private val credentials: CredentialStore,
    private val accountSessions: AccountSessionManager,
)
