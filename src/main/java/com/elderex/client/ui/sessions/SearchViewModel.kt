package com.elderex.client.ui.sessions

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.data.repository.PinStore
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ProjectPrefsStore
import com.elderex.client.data.repository.RecentSearchesStore
import com.elderex.client.data.repository.SessionRepository
import com.elderex.client.domain.Session
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The search page: sessions, active and archived, whose title holds the query; the route's `q` starts it. */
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
) : ViewModel() {
    val query: StateFlow<String> = savedState.getStateFlow(QUERY, "")

    private val _results = MutableStateFlow<List<TitleMatch>>(emptyList())
    /** Active sessions first, then archived ones, each newest first. */
    val results: StateFlow<List<TitleMatch>> = _results.asStateFlow()

    private val _failed = MutableStateFlow(false)
    val failed: StateFlow<Boolean> = _failed.asStateFlow()

    val recent: StateFlow<List<String>> = recentStore.recent.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Every session of the gateway as last read; a search filters it without another request. */
    private var all: List<Session>? = null

    init {
        if (query.value.isNotBlank()) viewModelScope.launch { load(); match() }
    }

    fun onQueryChange(text: String) {
        savedState[QUERY] = text
        viewModelScope.launch {
            if (all == null && text.isNotBlank()) load()
            match()
        }
    }

    /** The user ran the search (the keyboard's action or a recent query): it goes to the recent list. */
    fun submit(text: String = query.value) {
        onQueryChange(text)
        viewModelScope.launch { recentStore.add(text) }
    }

    fun clearRecent() {
        viewModelScope.launch { recentStore.clear() }
    }

    /** Reads the sessions again, as titles may have changed while the app was away. */
    suspend fun recoverForForeground(): Boolean {
        load()
        match()
        return !_failed.value
    }

    private suspend fun load() {
        try {
            val device = accountSessions.routingContext()?.deviceId
            all = sessions.listAllProfiles().map { it.copy(deviceId = it.deviceId ?: device) }
            _failed.value = false
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            _failed.value = true
        }
    }

    private fun match() {
        val text = query.value.trim()
        _results.value = if (text.isEmpty()) emptyList() else all.orEmpty()
            .filter { it.title.contains(text, ignoreCase = true) }
            .sortedWith(compareBy<Session> { it.archived }.thenByDescending { it.lastActive ?: 0L })
            .map { TitleMatch(it, it.archived) }
    }

    private companion object {
        const val QUERY = "q"
    }
}
