package com.elderex.client.data.repository

import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.CredentialStore
import com.elderex.client.data.network.ConnectivityChecker
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope

/** Model catalog of the active profile, kept fresh. */
@Singleton
class ModelCatalogStore @Inject constructor(
    private val models: ModelRepository,
    private val profileManager: ProfileManager,
    private val credentials: CredentialStore,
    private val connectivity: ConnectivityChecker,
    private val chat: ChatRepository,
    private val appScope: CoroutineScope,
    private val accountSessions: AccountSessionManager,
)
