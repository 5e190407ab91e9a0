package com.elderex.client.ui.sessions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.network.ConnectionState
import com.elderex.client.data.network.CronJobDto
import com.elderex.client.data.network.GatewayRpcException
import com.elderex.client.data.network.MessagingPlatformDto
import com.elderex.client.data.network.ProfileDto
import com.elderex.client.data.progress.SessionRunPhase
import com.elderex.client.data.progress.isActive
import com.elderex.client.data.progress.SessionRuntime
import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.data.repository.DraftSnapshot
import com.elderex.client.data.repository.PinStore
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ProjectCatalog
import com.elderex.client.data.repository.ProjectNode
import com.elderex.client.data.repository.ProjectPrefsStore
import com.elderex.client.data.repository.ProjectsRepository
import com.elderex.client.data.repository.SessionArchiveFailure
import com.elderex.client.data.repository.SessionRepository
import com.elderex.client.data.repository.ToolsRepository
import com.elderex.client.data.repository.UnsentRecord
import com.elderex.client.data.repository.UnsentSnapshot
import com.elderex.client.data.repository.ViewModeStore
import com.elderex.client.data.repository.archiveFailure
import com.elderex.client.data.repository.sessionMutationFailure
import com.elderex.client.domain.Session
import com.elderex.client.share.PendingShareStore
import com.elderex.client.ui.chat.ChatLaunch
import com.elderex.client.ui.chat.FirstTurn
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The gateway's active sessions as the list shows them; [error] is the last failed load, kept over the old rows. */
data class SessionsUiState(
    val sessions: List<Session> = emptyList(),
    val loading: Boolean = false,
    val loaded: Boolean = false,
    val error: AppError? = null,
)

/** The project tree of the projects page and the gateway's default folder, where a new project starts. */
data class ProjectsUiState(
    val tree: List<ProjectNode> = emptyList(),
    val loading: Boolean = false,
    val defaultCwd: String? = null,
    val error: AppError? = null,
)

/** The archived sessions of the archived page. */
data class ArchivedUiState(
    val sessions: List<Session> = emptyList(),
    val loading: Boolean = false,
    val loaded: Boolean = false,
    val error: AppError? = null,
)

/**
 * Splits off the sessions that need the user (an active phase: running or waiting on them), keeping the order of each
 * part; such rows lead the list under "Needs you".
 */
internal fun splitNeedsYou(
    sessions: List<Session>,
    phaseOf: (Session) -> SessionRunPhase?,
): Pair<List<Session>, List<Session>> = sessions.partition { phaseOf(it)?.isActive == true }

/** A project edit's failure as the projects page shows it; [stage] names the edit. */
internal fun projectEditError(e: Exception, stage: String): AppError = AppError(
    if (e is GatewayRpcException) AppErrorCode.RPC_FAILED else AppErrorCode.CONNECTION_FAILED,
    retryable = e !is GatewayRpcException,
    detail = e.message,
    stage = "project_$stage",
)

/**
 * The sessions list, its archived page and its project tree. The list follows the gateway's events
 * (debounced) and the account route; mutations answer with an [AppError] for the row's dialog, or,
 * from the menus that do not wait, through [mutationError].
 */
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
    internal val accountSessions: AccountSessionManager,
    private val pendingShareStore: PendingShareStore,
) : ViewModel() {
    private val _state = MutableStateFlow(SessionsUiState())
    val state: StateFlow<SessionsUiState> = _state.asStateFlow()

    internal val _projects = MutableStateFlow(ProjectsUiState())
    val projects: StateFlow<ProjectsUiState> = _projects.asStateFlow()

    internal val _archived = MutableStateFlow(ArchivedUiState())
    val archived: StateFlow<ArchivedUiState> = _archived.asStateFlow()

    private val _mutationError = MutableStateFlow<AppError?>(null)
    /** A failed archive or delete started from a menu that does not wait for it. */
    val mutationError: StateFlow<AppError?> = _mutationError.asStateFlow()

    private val _pinReveals = MutableStateFlow(0L)
    /** Counts new pins, so the list scrolls up to the pinned section once per pin. */
    val pinReveals: StateFlow<Long> = _pinReveals.asStateFlow()

    /**
     * The list's rows: the gateway's sessions with the first sends still pending, so a chat whose
     * creation failed or is on its way stays in the list until it is created or given up.
     */
    private val pendingRecords: StateFlow<List<UnsentRecord>> =
        unsentStore.pendingConversations.catch { emptyPendingSendsOnError(this, it) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val listed: StateFlow<List<Session>> = combine(
        _state,
        pendingRecords,
        accountSessions.session,
        runtimeStore.sendListFeedback,
    ) { state, pending, account, feedback -> state.sessionsWithPendingSends(pending, account, feedback) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val pinnedTokens: StateFlow<Set<String>> = pinStore.pinned.catch { emitEmptyPinnedTokens(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
    val draftTokens: StateFlow<Set<String>> = draftStore.tokens.catch { emitEmptyDraftTokens(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
    val unsentTokens: StateFlow<Set<String>> = unsentStore.tokens.catch { emitEmptyUnsentTokens(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
    val runtimes: StateFlow<Map<SessionRuntimeKey, SessionRuntime>> = runtimeStore.runtimes

    /** Tokens of the sessions whose finished run the user has not read yet. */
    val unreadTokens: StateFlow<Set<String>> = runtimeStore.runtimes.map { all ->
        all.values.filter { it.phase == SessionRunPhase.COMPLETED_UNREAD }
            .map { PinStore.token(it.key.profile, it.key.sessionId, it.key.deviceId) }.toSet()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    val viewMode: StateFlow<ViewMode> = viewModeStore.mode.stateIn(viewModelScope, SharingStarted.Eagerly, ViewMode.SESSIONS)

    private val _cronJobs = MutableStateFlow<List<CronJobDto>>(emptyList())
    /** The active profile's cron jobs, for the health strip of ui/activity. */
    val cronJobs: StateFlow<List<CronJobDto>> = _cronJobs.asStateFlow()
    private val _platforms = MutableStateFlow<List<MessagingPlatformDto>>(emptyList())
    /** The gateway's messaging channels, which the health strip reads beside the cron jobs. */
    val platforms: StateFlow<List<MessagingPlatformDto>> = _platforms.asStateFlow()

    /** Bumped by every refresh request; a refresh that saw it change while it ran goes again. */
    @Volatile internal var refreshVersion = 0L

    /** Dropped connections since the last one that held; a failed first send reads it to explain itself. */
    internal var consecutiveDroppedConnections = 0
        private set

    private var refreshJob: Job? = null
    private var eventRefreshJob: Job? = null
    private var alertRefreshJob: Job? = null

    init {
        viewModelScope.launch { chat.events.collect(SessionsEventCollector(this@SessionsViewModel)) }
        // The first emission is the starting route: the first load.
        viewModelScope.launch {
            accountSessions.session.map { roleFilterScope() }.distinctUntilChanged()
                .collect(SessionsRefreshCollector(this@SessionsViewModel))
        }
        viewModelScope.launch {
            var wasConnected = false
            chat.connectionState.collect { state ->
                when (state) {
                    // A list read before the gateway was reachable, or while it was away, is stale once it is back.
                    is ConnectionState.Connected -> { consecutiveDroppedConnections = 0; wasConnected = true; refresh() }
                    is ConnectionState.Disconnected, is ConnectionState.Error, is ConnectionState.Reconnecting ->
                        if (wasConnected) { consecutiveDroppedConnections++; wasConnected = false }
                    else -> Unit
                }
            }
        }
    }

    /** The account and device the list was read for: results of another route are not applied. */
    internal fun roleFilterScope(): String = accountSessions.routingContext()
        ?.let { "${it.accountId}/${it.deviceId}" }.orEmpty()

    /** Reloads the list; a request during a running load makes that load go once more. */
    fun refresh() {
        refreshVersion++
        if (refreshJob?.isActive == true) return
        refreshJob = viewModelScope.launch { refreshUntilStable(roleFilterScope()) }
    }

    internal suspend fun refreshOnce() {
        val scope = roleFilterScope()
        _state.value = _state.value.copy(loading = true)
        try {
            val listed = sessions.listAllProfiles().filterNot { it.archived }.map(::routed)
            if (scope != roleFilterScope()) return
            _state.value = SessionsUiState(listed.sortedByDescending { it.lastActive ?: 0L }, loading = false, loaded = true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.value = _state.value.copy(loading = false, loaded = true, error = listError(e))
        }
    }

    /** Gateway events come in bursts: one refresh after they settle, and for a finished reply one more later. */
    internal fun scheduleEventRefresh(messageComplete: Boolean) {
        eventRefreshJob?.cancel()
        eventRefreshJob = viewModelScope.launch {
            delay(EVENT_REFRESH_DEBOUNCE_MS)
            refresh()
            if (messageComplete) {
                delay(EVENT_SETTLE_REFRESH_MS)
                refresh()
            }
        }
    }

    internal fun scheduleAlertStripRefresh() {
        alertRefreshJob?.cancel()
        alertRefreshJob = viewModelScope.launch {
            delay(EVENT_REFRESH_DEBOUNCE_MS)
            refreshCronAlerts()
        }
    }

    /** Reads the active profile's cron jobs for the health strip; a gateway without cron keeps the old list. */
    internal fun refreshCronAlerts() {
        val profile = profileManager.active.value.ifBlank { "default" }
        viewModelScope.launch {
            try {
                _cronJobs.value = tools.cronJobs(profile)
                _platforms.value = tools.messagingPlatforms(profile)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
            }
        }
    }

    fun archive(session: Session) {
        viewModelScope.launch { performArchive(session, true)?.let { _mutationError.value = it } }
    }

    fun restore(session: Session) {
        viewModelScope.launch { performArchive(session, false)?.let { _mutationError.value = it } }
    }

    fun delete(session: Session) {
        viewModelScope.launch { performDelete(session, false)?.let { _mutationError.value = it } }
    }

    fun rename(session: Session, title: String) {
        viewModelScope.launch { performRename(session, title)?.let { _mutationError.value = it } }
    }

    fun clearMutationError() {
        _mutationError.value = null
    }

    /** Archives ([archived] true) or restores the session; null when the gateway confirmed it. */
    suspend fun performArchive(session: Session, archived: Boolean): AppError? = mutate(::archiveFailure) {
        sessions.setArchived(session.id, archived, session.profile, session.deviceId.orEmpty())
    }

    /** Deletes the session; [fromArchived] when the archived page asked, whose list then reloads. */
    suspend fun performDelete(session: Session, fromArchived: Boolean): AppError? = mutate(::sessionMutationFailure) {
        sessions.delete(session.id, session.profile ?: "default", session.deviceId.orEmpty())
        if (fromArchived) loadArchived()
    }

    /** Renames the session through the gateway's title command. */
    suspend fun performRename(session: Session, title: String): AppError? = mutate(::sessionMutationFailure) {
        chat.slashExec(session.id, "/title $title")
    }

    private suspend fun mutate(failure: (Throwable) -> AppError, block: suspend () -> Unit): AppError? {
        val error = try {
            block()
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: SessionArchiveFailure) {
            e.error
        } catch (e: Exception) {
            failure(e)
        }
        refresh()
        if (_archived.value.loaded) loadArchived()
        return error
    }

    fun togglePin(session: Session) {
        viewModelScope.launch {
            if (pinStore.toggle(PinStore.token(session.profile, session.id, session.deviceId))) _pinReveals.value++
        }
    }

    fun isPinned(session: Session): Boolean =
        PinStore.token(session.profile, session.id, session.deviceId) in pinnedTokens.value

    fun setViewMode(mode: ViewMode) {
        viewModelScope.launch { viewModeStore.set(mode) }
    }

    internal suspend fun loadArchived() {
        _archived.value = _archived.value.copy(loading = true)
        try {
            val listed = sessions.listAllProfiles().filter { it.archived }.map(::routed)
            _archived.value = ArchivedUiState(listed.sortedByDescending { it.lastActive ?: 0L }, loading = false, loaded = true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _archived.value = _archived.value.copy(loading = false, loaded = true, error = listError(e))
        }
    }

    fun openArchived() {
        viewModelScope.launch { loadArchived() }
    }

    internal suspend fun loadProjectTree() {
        _projects.value = _projects.value.copy(loading = true)
        try {
            val tree = projectCatalog.tree(accountSessions.routingContext()?.deviceId)
            val cwd = projectsRepo.defaultCwd(projectCatalog.activeProfile()).cwd
            _projects.value = ProjectsUiState(tree, loading = false, defaultCwd = cwd)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _projects.value = _projects.value.copy(loading = false, error = projectEditError(e, "load"))
        }
    }

    fun openProjects() {
        viewModelScope.launch { loadProjectTree() }
    }

    fun createProject(name: String, folder: String) = projectEdit("create") { projectsRepo.create(name.trim(), folder) }

    fun renameProject(projectId: String, name: String) = projectEdit("rename") { projectsRepo.rename(projectId, name.trim()) }

    fun deleteProject(projectId: String) = projectEdit("delete") { projectsRepo.delete(projectId) }

    fun addProjectFolder(projectId: String, path: String) = projectEdit("add_folder") { projectsRepo.addFolder(projectId, path) }

    /** Moves the session into the project; the list reloads, as the session's folder changed. */
    fun moveToProject(session: Session, projectId: String) = projectEdit("move") {
        projectsRepo.moveSession(projectId, session.id, session.profile)
        refresh()
    }

    fun toggleProjectCollapsed(projectId: String) {
        viewModelScope.launch {
            projectPrefs.toggleCollapsed(projectId)
            loadProjectTree()
        }
    }

    fun clearProjectError() {
        _projects.value = _projects.value.copy(error = null)
    }

    /** The folders inside [path], for the folder picker. */
    suspend fun listFolder(path: String) = projectsRepo.listFolder(path).filter { it.isDirectory }

    private fun projectEdit(stage: String, block: suspend () -> Unit) {
        viewModelScope.launch { runProjectEdit({ block() }, stage) }
    }

    /** The unsent first message of a chat whose creation did not complete, if [session] is one. */
    suspend fun pendingCreation(session: Session): UnsentRecord? =
        unsentStore.pendingConversations.first().firstOrNull { record ->
            record.conversation?.sessionId == session.id && record.conversation.localCreation
        }

    /** True when [session] exists only on this device, as the creation of its chat is still pending. */
    fun isPendingLocalCreation(session: Session): Boolean =
        session.pendingLocalCreation || hasPendingLocalCreation(session, pendingRecords.value)

    /**
     * Creates the gateway session a failed first send was meant for and binds the unsent message to
     * it, so the new chat sends it again. The first turn's files must still be there; on a failure
     * the pending record is put back as it was.
     */
    suspend fun retryPendingCreation(local: Session): Session {
        val record = pendingCreation(local) ?: throw IllegalStateException("no pending creation for ${local.id}")
        val conversation = record.conversation ?: throw IllegalStateException("pending creation without a conversation")
        pendingAttachmentsFor(record)
        val profile = conversation.profile ?: "default"
        try {
            val created = chat.createSession(profile)
            rebindPendingCreation(record, profile, conversation, created.id)
            refresh()
            return local.copy(id = created.id, cwd = created.cwd ?: local.cwd, pendingLocalCreation = false, pendingCreationUnconfirmed = false)
        } catch (e: Exception) {
            if (e !is CancellationException) restorePendingCreation(record)
            throw e
        }
    }

    /** The profiles a new chat can start in, as the last refresh read them. */
    val profiles: StateFlow<List<ProfileDto>> get() = profileManager.all

    val connectionState: StateFlow<ConnectionState> get() = chat.connectionState

    /**
     * Creates the session of a new chat in [profile] and leaves [turn] with it: the chat sends it
     * as it opens (ChatViewModel.open takes it from the store).
     */
    suspend fun createChat(profile: String, turn: FirstTurn?): ChatLaunch {
        val created = chat.createSession(profile)
        val route = accountSessions.routingContext()
        turn?.let { pendingShareStore.putTurn(accountSessions.session.value?.accountId, route?.deviceId, profile, created.id, it.copy(cwd = it.cwd ?: created.cwd)) }
        refresh()
        return ChatLaunch.new(created.id, profile, route?.deviceId)
    }

    suspend fun recoverForForeground(): Boolean {
        refreshVersion++
        refreshOnce()
        return _state.value.error == null
    }

    suspend fun recoverArchivedForForeground(): Boolean {
        loadArchived()
        return _archived.value.error == null
    }

    suspend fun recoverProjectsForForeground(): Boolean {
        loadProjectTree()
        return _projects.value.error == null
    }

    /** Stamps the routed device on a listed session, so its chat, pin and archive go to that device. */
    private fun routed(session: Session): Session =
        session.copy(deviceId = session.deviceId ?: accountSessions.routingContext()?.deviceId)

    private fun listError(e: Exception) =
        AppError(AppErrorCode.CONNECTION_FAILED, retryable = true, detail = e.message, context = "session_list")
}
