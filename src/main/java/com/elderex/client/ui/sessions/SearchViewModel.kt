package com.elderex.client.ui.sessions

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.data.repository.PinStore
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ProjectPrefsStore
import com.elderex.client.data.repository.RecentSearchesStore
import com.elderex.client.data.repository.SessionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class SearchViewModel @Inject constructor(
    private val savedState: SavedStateHandle,
    private val sessions: SessionRepository,
    private val profileManager: ProfileManager,
    private val projectPrefs: ProjectPrefsStore,
    private val pinStore: PinStore,
    private val recentStore: RecentSearchesStore,
    private val accountSessions: AccountSessionManager,
    private val chat: ChatRepository,
) : ViewModel()
