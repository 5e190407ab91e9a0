package com.elderex.client.ui.startup

import androidx.lifecycle.ViewModel
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.CredentialStore
import com.elderex.client.data.network.ConnectionDiagnostics
import com.elderex.client.data.network.ConnectivityChecker
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.data.repository.ModelRepository
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.SessionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class StartupViewModel @Inject internal constructor(
    private val credentials: CredentialStore,
    private val connectivity: ConnectivityChecker,
    private val chat: ChatRepository,
    private val sessions: SessionRepository,
    private val profiles: ProfileManager,
    private val rest: HermesRestApi,
    private val models: ModelRepository,
    private val runtimes: SessionRuntimeStore,
    private val foregroundRecovery: ForegroundRecoveryCoordinator,
    private val diagnostics: ConnectionDiagnostics,
    private val accountSessions: AccountSessionManager,
) : ViewModel()
