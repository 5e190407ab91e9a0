package com.elderex.client.ui.sessions

import androidx.lifecycle.ViewModel
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.data.repository.DraftSnapshot
import com.elderex.client.data.repository.PinStore
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ProjectCatalog
import com.elderex.client.data.repository.ProjectPrefsStore
import com.elderex.client.data.repository.ProjectsRepository
import com.elderex.client.data.repository.SessionRepository
import com.elderex.client.data.repository.ToolsRepository
import com.elderex.client.data.repository.UnsentSnapshot
import com.elderex.client.data.repository.ViewModeStore
import com.elderex.client.share.PendingShareStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class SessionsViewModel @Inject constructor(
    private val sessions: SessionRepository,
    private val chat: ChatRepository,
    private val profileManager: ProfileManager,
    private val pinStore: PinStore,
    private val viewModeStore: ViewModeStore,
    internal val runtimeStore: SessionRuntimeStore,
    private val tools: ToolsRepository,
    private val projectPrefs: ProjectPrefsStore,
    private val projectsRepo: ProjectsRepository,
    private val projectCatalog: ProjectCatalog,
    private val draftStore: DraftSnapshot,
    internal val unsentStore: UnsentSnapshot,
    private val accountSessions: AccountSessionManager,
    private val pendingShareStore: PendingShareStore,
) : ViewModel()
