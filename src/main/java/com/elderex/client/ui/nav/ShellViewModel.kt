package com.elderex.client.ui.nav

import androidx.lifecycle.ViewModel
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.CredentialStore
import com.elderex.client.data.network.GatewayHealthMonitor
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.DraftStore
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.sync.AccountModelPreferences
import com.elderex.client.ui.workspace.WorkspacePreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class ShellViewModel @Inject constructor(
    private val profileManager: ProfileManager,
    private val healthMonitor: GatewayHealthMonitor,
    private val workspace: WorkspacePreferences,
    private val accountSessions: AccountSessionManager,
    private val credentials: CredentialStore,
    private val runtimeStore: SessionRuntimeStore,
    private val drafts: DraftStore,
    private val modelPreferences: AccountModelPreferences,
) : ViewModel()
