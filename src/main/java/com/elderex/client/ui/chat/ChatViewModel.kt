package com.elderex.client.ui.chat

import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.auth.AccountRoutingContext
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.ConversationDeviceStore
import com.elderex.client.data.auth.CredentialStore
import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.downloads.ArtifactDownloadManager
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.network.ConnectionState
import com.elderex.client.data.network.GatewayReadinessTimeoutException
import com.elderex.client.data.network.GatewayRequestNotSentException
import com.elderex.client.data.network.GatewayRpcException
import com.elderex.client.data.network.HermesApiException
import com.elderex.client.data.network.HermesGatewayClient
import com.elderex.client.data.network.ProfileDto
import com.elderex.client.data.network.SendTransportOwner
import com.elderex.client.data.network.ServerEvent
import com.elderex.client.data.network.UploadedArtifact
import com.elderex.client.data.network.bool
import com.elderex.client.data.progress.ManualHistoryResult
import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.progress.isActive
import com.elderex.client.data.repository.ActiveSessionStatus
import com.elderex.client.data.repository.AttachedFile
import com.elderex.client.data.repository.BotSendNoticeStore
import com.elderex.client.data.repository.ChatFileRepository
import com.elderex.client.data.repository.ChatMediaRepository
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.data.repository.ConfigRepository
import com.elderex.client.data.repository.DraftDefaultModelStore
import com.elderex.client.data.repository.DraftSnapshot
import com.elderex.client.data.repository.ModelCatalogStore
import com.elderex.client.data.repository.ModelFavoritesStore
import com.elderex.client.data.repository.ModelRecentsStore
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ProfileRepository
import com.elderex.client.data.repository.ProjectCatalog
import com.elderex.client.data.repository.ProjectPrefsStore
import com.elderex.client.data.repository.PromptStore
import com.elderex.client.data.repository.ReasoningPresetStore
import com.elderex.client.data.repository.SessionAccessState
import com.elderex.client.data.repository.SessionReadStore
import com.elderex.client.data.repository.SessionRepository
import com.elderex.client.data.repository.UnsentAttachment
import com.elderex.client.data.repository.UnsentRecord
import com.elderex.client.data.repository.UnsentSnapshot
import com.elderex.client.data.sync.AccountModelPreferences
import com.elderex.client.data.tts.TextToSpeechController
import com.elderex.client.di.DefaultDispatcher
import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.DeliveryState
import com.elderex.client.domain.ImageTransferState
import com.elderex.client.domain.Role
import com.elderex.client.share.PendingShare
import com.elderex.client.share.PendingShareStore
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.models.ModelRecent
import com.elderex.client.ui.sessions.BotOrigin
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The conversation of one chat screen. Its transcript lives in [SessionRuntimeStore] (shared with
 * the session list and notifications), so the view model mirrors the runtime of the opened
 * session into [state] and routes every change of the transcript through the store. The pieces of
 * its methods live in the files beside it (sendTurn, SeedUnsentCoroutine, runModelSwitch, ...);
 * they read and write the members here, which is why most of them are internal.
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    internal val chat: ChatRepository,
    internal val sessions: SessionRepository,
    internal val catalogStore: ModelCatalogStore,
    internal val reasoningPresets: ReasoningPresetStore,
    internal val profileRepo: ProfileRepository,
    private val profileManager: ProfileManager,
    private val favoritesStore: ModelFavoritesStore,
    internal val recentsStore: ModelRecentsStore,
    internal val pendingShareStore: PendingShareStore,
    private val tts: TextToSpeechController,
    private val promptStore: PromptStore,
    internal val configRepo: ConfigRepository,
    internal val runtimeStore: SessionRuntimeStore,
    internal val mediaRepository: ChatMediaRepository,
    internal val fileRepository: ChatFileRepository,
    @DefaultDispatcher internal val defaultDispatcher: CoroutineDispatcher,
    private val projectPrefs: ProjectPrefsStore,
    private val projectCatalog: ProjectCatalog,
    private val botSendNotice: BotSendNoticeStore,
    internal val draftStore: DraftSnapshot,
    internal val unsentStore: UnsentSnapshot,
    internal val draftScope: CoroutineScope,
    accountSessions: AccountSessionManager,
    private val conversationDevices: ConversationDeviceStore,
    private val tableCredentials: CredentialStore,
    internal val gatewayForVoice: HermesGatewayClient,
    downloads: ArtifactDownloadManager,
    internal val draftDefaults: DraftDefaultModelStore,
) : ViewModel() {

    /** Read as nullable by the send and unsent pieces, which also run for chats without an account. */
    internal val accountSessions: AccountSessionManager? = accountSessions

    /** Read as nullable by the file pieces: a download falls back to a plain fetch without it. */
    internal val artifactDownloads: ArtifactDownloadManager? = downloads

    /** Where each video of the chat was left, so reopening one resumes there (ChatVideoPlayer). */
    internal val videoPositions = VideoPositionMap()

    /** A failed turn as it can be sent again: its text, its attachments and why it failed. */
    data class FailedSend(val text: String, val messages: List<PendingAttachment>, val error: AppError)

    /** A failed turn taken back into the composer; compared by identity, so a newer one replaces it. */
    class UnsentComposerState(val messageId: String, val failed: FailedSend, val withdrawn: Boolean)

    /** How far one send got, for the pieces that decide between "failed" and "outcome unknown". */
    class PendingSend {
        var submitted = false
        var remoteAttachmentStarted = false
    }

    /** The gateway no longer has the session: a retry cannot deliver the turn. */
    class SessionGoneException : Exception("session no longer exists")

    /** What a manual refresh found, for the screen's toast. */
    enum class ConversationRefreshEvent { SUCCEEDED_CHANGED, SUCCEEDED_UNCHANGED, STILL_RUNNING, RUN_ENDED, FAILED }

    /** The model sheet: a switch under way, its failure, a notice about it, or a confirmation it needs. */
    data class ModelSheetUi(
        val pendingKey: String? = null,
        val error: AppError? = null,
        val notice: ModelSheetNotice? = null,
        val confirmation: ModelConfirmation? = null,
    )

    enum class ModelSheetNotice { WARNING, DEFERRED }

    /** A switch the gateway wants confirmed before it applies it. */
    data class ModelConfirmation(val provider: String, val model: String, val restoreDefault: Boolean)

    /** Where the agent of this session works; the repo root is kept while the cwd stays. */
    data class Workspace(val cwd: String, val branch: String?, val gitRepoRoot: String?)

    companion object {
        /** How long a manual refresh waits for a run that the gateway no longer lists to settle. */
        private const val RUN_SETTLE_MS = 2_000L

        internal fun switchModelStillCurrent(
            model: ChatViewModel,
            modelRevision: Long,
            key: SessionRuntimeKey?,
            manager: AccountSessionManager?,
            route: AccountRoutingContext?,
            routeEpoch: Long?,
        ): Boolean = model.switchModelStillCurrent(modelRevision, key, manager, route, routeEpoch)
    }

    // The opened conversation. sessionId is the live handle the gateway addresses; storedSessionId
    // the durable id; both start as the launch's id.
    internal var sessionId: String = ""
    internal var storedSessionId: String = ""
    internal var pendingRecreatedId: String? = null
    internal var runtimeKey: SessionRuntimeKey? = null
    internal var currentProfile: String = ""
    internal var currentDeviceId: String? = null
    internal var localDraft: Boolean = false
    internal var appLanguage: AppLanguage = AppLanguage.EN
    internal var sessionReclaimed: Boolean = false
    internal var draftTouched: Boolean = false
    internal var draftSeeded: Boolean = false
    internal var pendingFirstTurnSettings: FirstTurn? = null
    internal var unsentToken: String? = null
    internal var unsentComposer: UnsentComposerState? = null
    internal var unsentWriteJob: Job? = null
    internal var draftClearJob: Job? = null
    internal var refreshJob: Job? = null
    internal val failedSends: MutableMap<String, FailedSend> = java.util.concurrent.ConcurrentHashMap()
    internal val pendingSends: MutableMap<String, PendingSend> = java.util.concurrent.ConcurrentHashMap()
    internal val removedUnknownNotices: MutableSet<Pair<String, String>> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    internal val modelSync: AccountModelPreferences? get() = reasoningPresets.sync
    internal var modelHandleBinding: Pair<String, Int>? = null
    internal var modelScopeRevision: Long = 0L
    internal var boundSendAccountId: String? = null

    private var opened: ChatLaunch? = null
    private var openJob: Job? = null
    private var draftJob: Job? = null
    private var pathJob: Job? = null
    private var modelSwitchJob: Job? = null

    /** Completed with the handle the opening recovered, so a send typed meanwhile waits for it. */
    private var openHandle = CompletableDeferred<String>()

    internal val _state = MutableStateFlow(ChatUiState.empty())
    val state: StateFlow<ChatUiState> = _state.asStateFlow()

    val connectionState: StateFlow<ConnectionState> get() = chat.connectionState

    internal val _attachingSessions = MutableStateFlow(0)
    val attachingSessions: StateFlow<Int> = _attachingSessions.asStateFlow()

    internal val _sessionAttachFailures = MutableSharedFlow<Int>(extraBufferCapacity = 4)
    val sessionAttachFailures: SharedFlow<Int> = _sessionAttachFailures.asSharedFlow()

    private val _conversationRefreshEvents = MutableSharedFlow<ConversationRefreshEvent>(extraBufferCapacity = 4)
    val conversationRefreshEvents: SharedFlow<ConversationRefreshEvent> = _conversationRefreshEvents.asSharedFlow()

    private val _lastConfirmedRunElapsedMs = MutableStateFlow<Long?>(null)
    val lastConfirmedRunElapsedMs: StateFlow<Long?> = _lastConfirmedRunElapsedMs.asStateFlow()

    internal val _commands = MutableStateFlow<List<Pair<String, String>>>(emptyList())
    val commands: StateFlow<List<Pair<String, String>>> = _commands.asStateFlow()

    internal val _profiles = MutableStateFlow<List<ProfileDto>>(emptyList())
    val profiles: StateFlow<List<ProfileDto>> = _profiles.asStateFlow()

    internal val _currentModel = MutableStateFlow<String?>(null)
    val currentModel: StateFlow<String?> = _currentModel.asStateFlow()
    internal val _currentProvider = MutableStateFlow<String?>(null)
    val currentProvider: StateFlow<String?> = _currentProvider.asStateFlow()
    internal val _defaultModel = MutableStateFlow<String?>(null)
    val defaultModel: StateFlow<String?> = _defaultModel.asStateFlow()
    internal val _defaultProvider = MutableStateFlow<String?>(null)
    internal val _explicitSessionOverride = MutableStateFlow(false)
    internal val _botOrigin = MutableStateFlow<BotOrigin?>(null)
    /** A chat a bot platform opened announces what the app sends into it (BotSendNoticeStore keeps no acknowledgements). */
    val botNoticeNeeded: StateFlow<Boolean> = _botOrigin.map { botNoticeNeeded(it, emptySet()) }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    internal val _modelSheet = MutableStateFlow(ModelSheetUi())
    val modelSheet: StateFlow<ModelSheetUi> = _modelSheet.asStateFlow()

    internal val _reasoningEffort = MutableStateFlow<String?>(null)
    val reasoningEffort: StateFlow<String?> = _reasoningEffort.asStateFlow()

    internal val _sessionTitle = MutableStateFlow<String?>(null)
    val sessionTitle: StateFlow<String?> = _sessionTitle.asStateFlow()

    internal val _workspace = MutableStateFlow<Workspace?>(null)
    val workspace: StateFlow<Workspace?> = _workspace.asStateFlow()

    internal val _sessionAccessState = MutableStateFlow(SessionAccessState.UNKNOWN)
    val sessionAccessState: StateFlow<SessionAccessState> = _sessionAccessState.asStateFlow()

    internal val _recreatedSessionId = MutableStateFlow<String?>(null)
    val recreatedSessionId: StateFlow<String?> = _recreatedSessionId.asStateFlow()

    internal val _pathItems = MutableStateFlow<List<String>>(emptyList())
    val pathItems: StateFlow<List<String>> = _pathItems.asStateFlow()

    internal val _deliveryRecovery = MutableStateFlow<Map<String, MessageDeliveryRecovery>>(emptyMap())
    internal val deliveryRecovery: StateFlow<Map<String, MessageDeliveryRecovery>> = _deliveryRecovery.asStateFlow()

    /** The last whole-history load: running, or why it failed (the artifacts sheet shows both). */
    internal val _olderHistory = MutableStateFlow(OlderHistoryUiState())
    val olderHistory: StateFlow<OlderHistoryUiState> = _olderHistory.asStateFlow()

    internal val _composerRecoveryError = MutableStateFlow<AppError?>(null)
    val composerRecoveryError: StateFlow<AppError?> = _composerRecoveryError.asStateFlow()

    internal val _editingUnsentId = MutableStateFlow<String?>(null)
    val editingUnsentId: StateFlow<String?> = _editingUnsentId.asStateFlow()

    /** The text the composer starts from: the saved draft, a shared text, or a failed turn taken back. */
    internal val _initialDraft = MutableStateFlow("")
    val initialDraft: StateFlow<String> = _initialDraft.asStateFlow()

    private val _draftModelRead = MutableStateFlow(DraftModelReadState())
    val draftModelRead: StateFlow<DraftModelReadState> = _draftModelRead.asStateFlow()

    /** The model sheet's recent models, newest first. */
    val recents: StateFlow<List<ModelRecent>> =
        RecentsFlow(recentsStore.recents).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The session runs another model than the profile's default (by choice or by the gateway), so "restore default" applies. */
    val sessionModelOverridden: StateFlow<Boolean> =
        combine(_currentModel, _defaultModel, _explicitSessionOverride) { current, default, explicit ->
            SessionModelOverride.isOverridden(current, default, explicit)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** The model sheet waits on a first catalog load, not on a refresh behind a list it already shows. */
    val catalogLoading: StateFlow<Boolean> =
        RefreshingFlow(catalogStore.active).stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** A catalog that was tried and holds nothing: the sheet says so instead of spinning. */
    val catalogEmpty: StateFlow<Boolean> =
        ModelCatalogIdleFlow(catalogStore.active).stateIn(viewModelScope, SharingStarted.Eagerly, false)

    init {
        // A new socket may mean another surface took the session meanwhile: re-check access
        // (or, for a chat not created yet, the model it will start with).
        // A check that fails (the socket dropped again) waits for the next connection instead of
        // ending the collection.
        viewModelScope.launch {
            val recheck = ConnectionStateCollector(this@ChatViewModel)
            ConnectedFilterFlow(chat.connectionState).collect { connected -> bestEffort("access recheck") { recheck.emit(connected) } }
        }
        // The provider of the current model is only known once the catalog has providers.
        viewModelScope.launch { ProvidersMapFlow(catalogStore.active).collect(ProvidersCollector(this@ChatViewModel)) }
    }

    /**
     * Opens [launch]'s conversation: mirrors its runtime, follows its live events, loads its
     * history, model, commands, profiles, reasoning and access, seeds the composer from the saved
     * draft or a shared text, brings back unsent turns and starts a first turn handed over by the
     * chat that created this one. Opening the same launch again (a recomposition) does nothing.
     */
    fun open(launch: ChatLaunch, language: AppLanguage = appLanguage) {
        appLanguage = language
        if (opened == launch) return
        opened = launch
        openJob?.cancel()
        val id = launch.sessionId
        val profile = launch.profile ?: profileManager.active.value
        val device = launch.deviceId ?: accountSessions?.routingContext()?.deviceId
        val key = runtimeStore.key(id, profile, device)
        val token = SessionReadStore.token(profile, id, device)
        val fallbackTitle = localized(language, "会话", "Chat")
        sessionId = runtimeStore.runtimes.value[key]?.liveHandle?.takeIf { it.isNotBlank() } ?: id
        storedSessionId = id
        currentProfile = profile
        currentDeviceId = device
        runtimeKey = key
        unsentToken = token
        localDraft = false
        draftTouched = false
        draftSeeded = false
        modelScopeRevision += 1
        boundSendAccountId = accountSessions?.session?.value?.accountId
        openHandle = CompletableDeferred()
        _sessionTitle.value = displaySessionTitle(launch.title, fallbackTitle)
        _state.value = runtimeStore.runtimes.value[key]?.chat ?: ChatUiState.empty()
        val share = pendingShareStore.take(id)
        share?.let(::stageShare)
        val firstTurn = pendingShareStore.takeTurn(boundSendAccountId, device, profile, id)
        openJob = viewModelScope.launch {
            launch {
                ChatViewModelCollectRuntimeMapFlow(runtimeStore.runtimes, key).filterNotNull()
                    .collect(ChatViewModelRuntimeCollector(this@ChatViewModel))
            }
            launch {
                val handler = SessionEventHandler(this@ChatViewModel, id, fallbackTitle, profile)
                SessionEventFilterFlow(chat.events, this@ChatViewModel).collect { event ->
                    handler(event)
                    settleEndedRun(event, key)
                }
            }
            launch { bestEffort("draft seed") { seedDraft(draftStore, token, id, share) } }
            launch { bestEffort("unsent seed") { SeedUnsentCoroutine(key, this@ChatViewModel, token, id).execute() } }
            launch { openSessionLoadCommands(this@ChatViewModel) }
            launch { openSessionLoadProfiles(this@ChatViewModel) }
            launch { runCatching { openSessionLoadModel(this@ChatViewModel, profile, id) } }
            launch { loadHistory(key, id, profile, device) }
            launch {
                val handle = runCatching { openSessionRecoverHandle(this@ChatViewModel, id, profile, key) }
                handle.getOrNull()?.let { openHandle.complete(it) }
                    ?: openHandle.completeExceptionally(handle.exceptionOrNull() ?: IllegalStateException("no live handle"))
                runCatching { openSessionRefreshAccess(this@ChatViewModel, id, profile) }
                runCatching { openSessionRefreshReasoning(this@ChatViewModel) }
            }
            launch { loadSessionMeta(key, id, profile, device, fallbackTitle) }
            firstTurn?.let { FirstTurnStarter(this@ChatViewModel).invoke(it, id, profile, device) }
        }
    }

    /**
     * Opens a chat that exists only here until its first turn creates the session ([draftId] is
     * local): no history or handle to load, and the model shown is the profile's default until
     * the user picks one for the first turn.
     */
    fun openDraft(draftId: String, profile: String, language: AppLanguage = appLanguage) {
        appLanguage = language
        val launch = ChatLaunch(draftId, profile = profile, isNew = true)
        if (opened == launch) return
        opened = launch
        openJob?.cancel()
        storedSessionId = draftId
        sessionId = ""
        currentProfile = profile
        currentDeviceId = accountSessions?.routingContext()?.deviceId
        runtimeKey = null
        unsentToken = null
        localDraft = true
        modelScopeRevision += 1
        _state.value = ChatUiState(historyLoaded = true)
        _currentModel.value = null
        _currentProvider.value = null
        _explicitSessionOverride.value = false
        openJob = viewModelScope.launch {
            launch { openSessionLoadCommands(this@ChatViewModel) }
            launch { openSessionLoadProfiles(this@ChatViewModel) }
            launch { refreshDraftModel(trackCompletion = true) }
        }
    }

    /** The draft chat's retry after its model could not be read. */
    fun retryDraftModel() {
        viewModelScope.launch { refreshDraftModel(trackCompletion = true) }
    }

    /** The history the gateway stores replaces the transcript, unless a run is ahead of it. */
    private suspend fun loadHistory(key: SessionRuntimeKey, id: String, profile: String, device: String?) {
        runtimeStore.updateChat(key) { it.copy(historyLoading = true, historyError = null) }
        try {
            val raw = sessions.history(id, profile, device)
            val history = withContext(defaultDispatcher) { OrganizedStoredHistory(raw).organize() }
            if (runtimeKey != key) return
            if (runtimeStore.acceptManualHistory(key, history) == ManualHistoryResult.BUSY) {
                runtimeStore.updateChat(key) { it.copy(historyLoading = false, historyLoaded = true) }
            }
            // A history image shows once its thumbnail is on this device; one that fails stays a placeholder.
            if (history.any { it.images.isNotEmpty() }) {
                runCatching { mediaRepository.hydrateMessages(history, profile) }.onSuccess { runtimeStore.acceptHydratedImages(key, it) }
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            DebugLog.log("session", "history($id) failed: ${error.javaClass.simpleName}")
            runtimeStore.updateChat(key) { it.copy(historyLoading = false, historyError = error.message ?: error.javaClass.simpleName) }
        }
    }

    /** The session's title and model as the gateway lists them. */
    private suspend fun loadSessionMeta(key: SessionRuntimeKey, id: String, profile: String, device: String?, fallbackTitle: String) {
        val meta = runCatching { sessions.sessionMeta(id, profile, device) }.getOrNull() ?: return
        if (runtimeKey != key) return
        _sessionTitle.value = displaySessionTitle(meta.title, fallbackTitle)
        // A switch made while the row was on its way is newer than the row's model.
        if (!_explicitSessionOverride.value && _modelSheet.value.pendingKey == null) {
            meta.model?.takeIf(String::isNotBlank)?.let { _currentModel.value = it }
            meta.provider?.takeIf(String::isNotBlank)?.let { _currentProvider.value = it }
        }
        meta.cwd?.takeIf(String::isNotBlank)?.let { applyWorkspace(it, meta.gitBranch, meta.gitRepoRoot) }
    }

    /**
     * The gateway reports the end of a run as `session.info` with `running` false: the runtime
     * asks whether the run still stands and, when it ended, takes the stored history with the
     * reply.
     */
    private suspend fun settleEndedRun(event: ServerEvent, key: SessionRuntimeKey) {
        if (event.type != "session.info" || bool(event, "running") != false) return
        if (event.sessionId != sessionId && event.sessionId != storedSessionId) return
        if (runtimeStore.runtimes.value[key]?.phase?.isActive != true) return
        runCatching { runtimeStore.probe(key, recovery = false, force = true) }
    }

    /** Runs [block], logging instead of crashing the screen when a background step fails. */
    private suspend fun bestEffort(step: String, block: suspend () -> Unit) {
        try {
            block()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            DebugLog.log("session", "$step failed: ${error.javaClass.simpleName}")
        }
    }

    /** Changes the transcript where it lives: the runtime of the open session, else this state. */
    internal fun mutateState(transform: (ChatUiState) -> ChatUiState) {
        val key = runtimeKey
        if (key != null) runtimeStore.updateChat(key, transform) else _state.update(transform)
    }

    internal fun updateDelivery(messageId: String, delivery: DeliveryState) {
        val key = runtimeKey
        if (key != null) runtimeStore.updateUserDelivery(key, messageId, delivery)
        else _state.update { it.withDelivery(messageId, delivery) }
    }

    internal fun updateSentImages(messageId: String, transform: (List<ChatImage>) -> List<ChatImage>) =
        mutateState { state ->
            state.copy(messages = state.messages.map { if (it.id == messageId) it.copy(images = transform(it.images)) else it })
        }

    internal fun updateSentFiles(messageId: String, transform: (List<ChatFile>) -> List<ChatFile>) =
        mutateState { state ->
            state.copy(messages = state.messages.map { if (it.id == messageId) it.copy(files = transform(it.files)) else it })
        }

    internal fun updateSentFile(messageId: String, fileId: String, transform: (ChatFile) -> ChatFile) =
        updateSentFiles(messageId) { files -> files.map { if (it.id == fileId) transform(it) else it } }

    /** Shows a command's output as a system turn of the transcript. */
    internal fun appendSystem(text: String) = mutateState { state ->
        state.copy(messages = state.messages + ChatMessage(UUID.randomUUID().toString(), Role.SYSTEM, text, timestamp = System.currentTimeMillis()))
    }

    internal fun applyWorkspace(cwd: String, branch: String?, gitRepoRoot: String?) {
        val root = gitRepoRoot ?: _workspace.value?.takeIf { it.cwd == cwd }?.gitRepoRoot
        _workspace.value = Workspace(cwd, branch?.takeIf(String::isNotBlank), root)
    }

    // ---- Composer: drafts, attachments, completion ----

    /** Saves what the user types (debounced), and the taken-back failed turn with it. */
    fun onDraftChanged(text: String) {
        draftTouched = true
        val token = unsentToken ?: return
        draftJob?.cancel()
        // The app scope: a draft typed just before leaving the chat is still written.
        draftJob = draftScope.launch { rememberDraft(unsentComposer, text, _state.value.pendingAttachments, draftStore, token) }
    }

    /** Empties the composer's saved draft (the composer's clear action). */
    fun discardDraft() {
        draftJob?.cancel()
        _initialDraft.value = ""
        unsentToken?.let { clearDraft(draftStore, it) }
    }

    /** Adds an attachment the composer prepared (an image's bytes, or a file staged on disk). */
    fun attach(attachment: PendingAttachment) =
        mutateState { it.copy(pendingAttachments = it.pendingAttachments.filterNot { a -> a.id == attachment.id } + attachment) }

    fun removeAttachment(id: String) = mutateState { it.copy(pendingAttachments = it.pendingAttachments.filterNot { a -> a.id == id }) }

    /** An attachment made here (a transcript of another chat) rather than picked from a file. */
    internal fun stageAttachment(bytes: ByteArray, mimeType: String, name: String) =
        attach(PendingAttachment(UUID.randomUUID().toString(), bytes, mimeType, name))

    /** Attaches other conversations as Markdown transcripts. */
    fun attachSessions(picked: List<com.elderex.client.domain.Session>) {
        if (picked.isEmpty()) return
        _attachingSessions.value = picked.size
        viewModelScope.launch { stageSessionAttachments(picked) }
    }

    /** A shared file or image comes into the composer with the chat the share opened. */
    private fun stageShare(share: PendingShare) {
        val name = share.attachmentName ?: return
        val mime = share.attachmentMime ?: "application/octet-stream"
        val staged = share.stagedAttachmentPath?.let(::File)?.takeIf { it.isFile }
        val bytes = share.attachmentBase64?.let { Base64.decode(it, Base64.NO_WRAP) }
        if (staged == null && bytes == null) return
        attach(PendingAttachment(UUID.randomUUID().toString(), bytes ?: ByteArray(0), mime, name, staged))
    }

    /** The `@` word under the cursor: the tray lists matching paths. */
    fun onComposerWord(word: String) {
        pathJob?.cancel()
        pathJob = viewModelScope.launch { completePath(word) }
    }

    /** Keeps a dictated text as the draft before the composer shows it. */
    suspend fun persistVoiceDraft(text: String) {
        // A new chat's window keeps no draft until the chat exists.
        VoiceDraftHandoff(draftStore, unsentToken ?: return, text).persist()
    }

    /** Opens or downloads a file of the transcript. */
    fun downloadFile(file: ChatFile, onResult: (Result<File>) -> Unit) {
        viewModelScope.launch { fetchFile(file, onResult) }
    }

    // ---- Sending ----

    /** Sends the composer's text and attachments (a slash command runs as one). */
    fun send(text: String, attachments: List<PendingAttachment> = _state.value.pendingAttachments): Boolean =
        launchSend(text, attachments, null, UUID.randomUUID().toString())

    /** Sends a failed turn again under its own id, so its bubble is replaced rather than doubled. */
    fun resend(messageId: String): Boolean {
        val failed = failedSends[messageId]?.takeIf { it.error.retryable } ?: return false
        return launchSend(failed.text, failed.messages, null, messageId)
    }

    /** Takes a failed turn back into the composer to edit it; the bubble stays until it is sent. */
    fun editUnsent(messageId: String) = takeBack(messageId, withdrawn = false)

    /** Takes a failed turn back into the composer and drops its bubble. */
    fun withdrawUnsent(messageId: String) = takeBack(messageId, withdrawn = true)

    private fun takeBack(messageId: String, withdrawn: Boolean) {
        val failed = failedSends[messageId] ?: return
        val editor = UnsentComposerState(messageId, failed, withdrawn)
        unsentComposer = editor
        _editingUnsentId.value = if (withdrawn) null else messageId
        _initialDraft.value = failed.text
        mutateState { it.copy(pendingAttachments = failed.messages) }
        if (withdrawn) {
            failedSends.remove(messageId)
            runtimeKey?.let { runtimeStore.removeMessage(it, messageId) }
        }
        unsentWriteJob = saveUnsentComposer(editor, failed.text, failed.messages)
    }

    /** Leaves the in-place edit of a failed turn. */
    fun cancelUnsentEdit() {
        val editor = unsentComposer ?: return
        unsentComposer = null
        _editingUnsentId.value = null
        val token = unsentToken
        unsentWriteJob = draftScope.launch { cancelUnsentEditBody(token, editor) }
    }

    /**
     * Starts a turn: after the previous send of this session ends, [sendTurn] journals it, shows
     * it, waits for the live handle and submits it. A composer that held a taken-back failed turn
     * sends it under that turn's id.
     */
    private fun launchSend(text: String, attachments: List<PendingAttachment>, firstTurn: FirstTurn?, id: String): Boolean {
        if (text.isBlank() && attachments.isEmpty()) return false
        val key = runtimeKey ?: return false
        val retryingOther = unsentComposer?.let { it.messageId != id && id in failedSends } == true
        val editor = if (retryingOther) null else unsentComposer
        val messageId = firstTurn?.recoveryMessageId ?: editor?.messageId ?: id
        if (!retryingOther) {
            unsentComposer = null
            _editingUnsentId.value = null
        }
        _composerRecoveryError.value = null
        val token = unsentToken
        val storedId = storedSessionId
        val profile = currentProfile
        val manager = accountSessions
        val route = manager?.routingContext()
        val owner = route?.let { r -> SendTransportOwner(r) { manager?.routingContext() } }
        val pending = PendingSend().also { pendingSends[messageId] = it }
        if (firstTurn != null) pendingFirstTurnSettings = firstTurn
        val settings = pendingFirstTurnSettings
        // A debounced save still pending would write the sent text back after the clear.
        if (!retryingOther) {
            draftJob?.cancel()
            token?.let { draftClearJob = draftScope.launch { draftStore.clear(it) } }
            _initialDraft.value = ""
        }
        // A failing delivery callback must not turn a delivered turn into a failed one.
        val onDelivered: (() -> Unit)? = firstTurn?.onDelivered?.let { callback -> { notifyDelivered(callback) } }
        val gate = CompletableDeferred<String>()
        val previous = runtimeStore.activeSend(key)
        val job = viewModelScope.launch(owner ?: EmptyCoroutineContext) {
            awaitThenRun(previous) {
                launch { gate.completeWith(runCatching { handleForSend(storedId, profile) }) }
                sendTurn(
                    owner, null, token, attachments, messageId, text, route, key, storedId, settings, profile,
                    onDelivered, manager, gate, pending, ::requireSendOwner,
                )
            }
        }
        runtimeStore.trackSend(key, job)
        return true
    }

    /** The handle a send goes to: the one opening recovered, unless the gateway reclaimed it since. */
    private suspend fun handleForSend(storedId: String, profile: String): String {
        if (sessionReclaimed) {
            sessionReclaimed = false
            return resumeForSend(storedId, profile)
        }
        return initialHandle(storedId, profile, openHandle)
    }

    /** A send whose route changed under it stops before it sends anything more. */
    internal fun requireSendOwner(owner: SendTransportOwner?) {
        if (owner != null && !owner.isCurrent()) throw GatewayRequestNotSentException("send route changed")
    }

    /** The command catalog a send checks slash commands against; loaded first when a command is typed early. */
    internal suspend fun commandsForSend(text: String): List<Pair<String, String>> {
        if (_commands.value.isEmpty() && text.trimStart().startsWith("/")) openSessionLoadCommands(this)
        return _commands.value
    }

    /**
     * Uploads the attachments, then runs the slash command or submits the prompt with a reference
     * to each uploaded file. A handle the gateway no longer knows (4001) is recovered and the
     * submit tried once more. An error answer means the gateway did not take the turn, so
     * [onSubmitFinished] rolls the "submitted" mark back; a missing answer leaves it, and the
     * outcome stays unknown.
     */
    internal suspend fun submitTurnWithRecovery(
        activeHandle: String,
        expectedStoredId: String,
        expectedProfile: String?,
        text: String,
        slash: Boolean,
        attachments: List<PendingAttachment>,
        messageId: String,
        onSubmitStarted: suspend () -> Unit,
        onSubmitFinished: () -> Unit,
        onRemoteAttachmentStarted: suspend () -> Unit = {},
        onAcknowledged: suspend () -> Unit = {},
    ) {
        val profile = expectedProfile ?: currentProfile
        val references = mutableListOf<String>()
        for (attachment in attachments) {
            onRemoteAttachmentStarted()
            val uploaded = upload(attachment)
            val attached = AttachedFile(attachment.name, uploaded.path, "@" + uploaded.path)
            if (attachment.kind == AttachmentKind.IMAGE) {
                updateSentImages(messageId) { images ->
                    images.map { if (it.id == attachment.id) it.copy(remotePath = uploaded.path, state = ImageTransferState.READY) else it }
                }
            } else {
                ChatViewModelSubmitAttachedFile(this, attachment, attached, uploaded, expectedStoredId, profile, messageId).invokeSuspend()
            }
            references += attached.refText
        }
        val prompt = if (references.isEmpty()) text else (listOf(text).filter(String::isNotBlank) + references).joinToString("\n")
        var handle = activeHandle
        for (attempt in 0..1) {
            onSubmitStarted()
            try {
                if (slash) {
                    ChatViewModelSubmitSlashCommand(this, handle, text).invokeSuspend()
                    // A command starts no run: the turn's submitting phase ends with its output.
                    runtimeKey?.let(runtimeStore::finishLocal)
                } else {
                    ChatViewModelSubmitPrompt(this, handle, prompt).invokeSuspend()
                }
                onAcknowledged()
                return
            } catch (refused: GatewayRpcException) {
                onSubmitFinished()
                if (refused.code != 4001 || attempt == 1) throw refused
                handle = resumeForSend(expectedStoredId, profile)
            } catch (notReady: GatewayReadinessTimeoutException) {
                onSubmitFinished()
                throw notReady
            }
        }
    }

    /** One attachment to the gateway's file store; its HTTP refusal keeps the status for the error code. */
    private suspend fun upload(attachment: PendingAttachment): UploadedArtifact {
        val type = attachment.mimeType.toMediaTypeOrNull()
        val body = attachment.stagedFile?.asRequestBody(type) ?: attachment.bytes.toRequestBody(type)
        return try {
            mediaRepository.rest.uploadArtifact(attachment.name, body, attachment.sizeBytes)
        } catch (refused: HermesApiException) {
            if (refused.code <= 0) throw refused
            throw UploadHttpFailure(UploadHttpFailure.Status(refused.code, refused.message), refused)
        }
    }

    /**
     * Copies each attachment where it outlives the composer, for the unsent journal: a staged
     * file is already on disk; an image (or a made transcript) is written to the outgoing cache.
     */
    internal suspend fun stageUnsentAttachments(atts: List<PendingAttachment>): List<UnsentAttachment> = atts.mapNotNull { attachment ->
        val path = attachment.stagedFile?.takeIf { it.isFile }?.absolutePath
            ?: mediaRepository.cacheOutgoing(attachment.id, attachment.bytes, attachment.mimeType).localPath
            ?: return@mapNotNull null
        UnsentAttachment(attachment.id, attachment.name, attachment.mimeType, path, File(path).length())
    }

    /** The attachments of a journaled turn, read back from where [stageUnsentAttachments] put them. */
    internal suspend fun restoreUnsentAttachments(record: UnsentRecord): List<PendingAttachment> =
        withContext(kotlinx.coroutines.Dispatchers.IO) { com.elderex.client.ui.sessions.pendingAttachmentsFor(record) }

    /** The composer's attachments of a taken-back turn; null when they are gone from disk. */
    internal suspend fun restoreUnsentAttachments(record: UnsentRecord, composer: com.elderex.client.data.repository.UnsentComposer): List<PendingAttachment>? =
        runCatching { seedUnsentAttachments(record, composer) }.getOrNull()

    /** Journals a failed turn so it can be resent, also after the app restarts. */
    internal fun rememberUnsent(messageId: String, failed: FailedSend, token: String? = unsentToken) {
        failedSends[messageId] = failed
        val t = token ?: return
        val previous = unsentWriteJob
        unsentWriteJob = draftScope.launch {
            previous?.join()
            val existing = unsentStore.readAll(t).firstOrNull { it.messageId == messageId }
            unsentStore.save(
                (existing ?: UnsentRecord(token = t, messageId = messageId)).copy(
                    text = failed.text,
                    code = failed.error.code.value,
                    retryable = failed.error.retryable,
                    attachments = failed.messages.size,
                    attachmentMeta = stageUnsentAttachments(failed.messages),
                    updatedAt = System.currentTimeMillis(),
                    deliveryUnconfirmed = false,
                ),
            )
        }
    }

    /** Drops a delivered turn's failure and its journal record. */
    internal fun forgetUnsent(messageId: String) {
        failedSends.remove(messageId)
        val token = unsentToken ?: return
        val previous = unsentWriteJob
        unsentWriteJob = draftScope.launch {
            previous?.join()
            unsentStore.clearMessage(token, messageId)
        }
    }

    /** Journals a turn whose outcome is unknown; the record asks for a delivery check, not a resend. */
    internal fun rememberUnconfirmed(messageId: String, text: String, atts: List<PendingAttachment>, token: String?): Job =
        draftScope.launch { rememberUnconfirmed(token, messageId, text, atts) }.also { unsentWriteJob = it }

    /** Writes the taken-back turn's composer into its journal record. */
    internal fun saveUnsentComposer(editor: UnsentComposerState, text: String, atts: List<PendingAttachment>): Job =
        draftScope.launch { saveUnsentComposer(unsentToken, editor, text, atts) }

    /**
     * The live handle of stored session [id]: the runtime the gateway runs for it, or the stored id
     * itself while the gateway still has the session. Bound to the connection it was read under.
     */
    internal suspend fun recoverLiveHandle(id: String, profile: String?, key: SessionRuntimeKey): String {
        val generation = chat.connectionGeneration
        val handle = chat.activeSessions().sessions.firstOrNull { it.storedId == id }?.runtimeId
            ?: run {
                sessions.sessionMeta(id, profile, key.deviceId) ?: throw SessionGoneException()
                id
            }
        runtimeStore.update(key) { it.copy(liveHandle = handle) }
        if (storedSessionId == id) {
            sessionId = handle
            modelHandleBinding = handle to generation
        }
        return handle
    }

    /** Recovers the handle for a send that found none (or a reclaimed one). */
    internal suspend fun resumeForSend(storedId: String, profile: String): String =
        recoverLiveHandle(storedId, profile, runtimeStore.key(storedId, profile, currentDeviceId))

    internal suspend fun awaitLiveHandle(key: SessionRuntimeKey): String =
        ChatViewModelSwitchModelResumeTarget(this, key).invokeSuspend()

    /**
     * Another surface drives the session when the gateway runs it and this client started no
     * run; an idle session is free again.
     */
    internal suspend fun refreshSessionAccess(id: String, profile: String, activeHandle: String?) {
        val listed = chat.activeSessions().sessions.firstOrNull { it.storedId == id }
        if (storedSessionId != id) return
        val runtime = runtimeKey?.let { runtimeStore.runtimes.value[it] }
        val runningElsewhere = listed != null && listed.status == ActiveSessionStatus.WORKING &&
            runtime?.startedLocally != true && runtime?.phase?.isActive != true
        _sessionAccessState.value = if (runningElsewhere) SessionAccessState.OWNED_ELSEWHERE else SessionAccessState.AVAILABLE
        if (activeHandle == null && listed != null && runtimeKey != null) {
            runtimeStore.update(runtimeKey!!) { it.copy(liveHandle = listed.runtimeId) }
        }
    }

    /** The session's reasoning effort as the gateway holds it; a failed read keeps the one shown. */
    internal suspend fun refreshReasoning() {
        val handle = sessionId.takeIf { it.isNotBlank() } ?: return
        val effort = runCatching { chat.reasoningGet(handle) }.getOrElse { return }
        if (sessionId == handle) _reasoningEffort.value = effort
    }

    /** Sets the reasoning effort of this session. */
    fun setReasoning(effort: String) {
        // A chat not created yet keeps the effort for its first turn.
        if (localDraft) _reasoningEffort.value = effort
        val handle = sessionId.takeIf { it.isNotBlank() } ?: return
        viewModelScope.launch {
            runCatching { chat.reasoningSet(handle, effort) }.onSuccess { if (sessionId == handle) _reasoningEffort.value = effort }
        }
    }

    /** Reloads the reasoning effort (the sheet's retry). */
    fun reloadReasoningEffort() {
        viewModelScope.launch { runCatching { reloadReasoning() } }
    }

    /** The model a chat not created yet will start with: the profile's default, cached per account route. */
    internal suspend fun refreshDraftModel(trackCompletion: Boolean) {
        if (trackCompletion) _draftModelRead.value = DraftModelReadState(loading = true)
        try {
            val model = draftDefaults.read(currentProfile)
            _defaultModel.value = model
            if (_currentModel.value.isNullOrBlank()) _currentModel.value = model
            _draftModelRead.value = DraftModelReadState(loading = false)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            _draftModelRead.value = DraftModelReadState(false, AppError(AppErrorCode.RPC_FAILED, true, error.message, "draft_model"))
        }
    }

    /** Fills in the provider of the current model from the catalog, where one provider offers it. */
    internal fun backfillProvidersFromCatalog() {
        val model = _currentModel.value?.takeIf(String::isNotBlank) ?: return
        if (_currentProvider.value != null) return
        val offering = catalogStore.active.value.providers.filter { provider -> provider.models.any { it == model } }
        offering.singleOrNull()?.let { _currentProvider.value = it.slug }
    }

    // ---- Model ----

    /**
     * Switches the session's model. The request belongs to the session, account route and model
     * scope it was made under; a result arriving after any of them changed is dropped.
     */
    fun switchModel(provider: String, model: String, confirmed: Boolean = false, restoreDefault: Boolean = false, onDone: () -> Unit = {}) {
        if (localDraft) {
            // No session yet: the choice rides with the first turn, which applies it once created.
            _currentModel.value = model
            _currentProvider.value = provider
            _explicitSessionOverride.value = !restoreDefault
            onDone()
            return
        }
        val key = runtimeKey ?: return
        val manager = accountSessions
        val route = manager?.routingContext()
        val revision = modelScopeRevision
        val epoch = manager?.transportRouteEpoch?.value
        _modelSheet.value = ModelSheetUi(pendingKey = storedSessionId)
        modelSwitchJob?.cancel()
        modelSwitchJob = viewModelScope.launch {
            // The switch's own failures reach the sheet; what follows an applied switch (its reasoning preset) is best effort.
            bestEffort("model switch") {
                runModelSwitch(manager, this@ChatViewModel, provider, model, confirmed, key, route, revision, epoch, storedSessionId, System.nanoTime(), restoreDefault, onDone)
            }
        }
    }

    internal fun switchModelStillCurrent(
        modelRevision: Long,
        key: SessionRuntimeKey?,
        manager: AccountSessionManager?,
        route: AccountRoutingContext?,
        routeEpoch: Long?,
    ): Boolean = modelScopeRevision == modelRevision && runtimeKey == key &&
        (manager == null || (manager.routingContext() == route && manager.transportRouteEpoch.value == routeEpoch))

    internal fun modelSwitchError(err: Throwable, phase: String): AppError? {
        val rpc = err as? GatewayRpcException
        val code = when {
            rpc?.code == 4090 -> AppErrorCode.SESSION_OWNED_ELSEWHERE
            err is SessionGoneException -> AppErrorCode.SESSION_NOT_FOUND
            err is GatewayReadinessTimeoutException -> AppErrorCode.HANDSHAKE_TIMEOUT
            else -> AppErrorCode.RPC_FAILED
        }
        return AppError(code, code != AppErrorCode.SESSION_NOT_FOUND, rpc?.let { "${it.code} ${it.message}" } ?: err.message, phase)
    }

    /** Back to the profile's default model for this session. */
    fun restoreDefaultModel(onDone: () -> Unit = {}) {
        val model = _defaultModel.value ?: return
        val provider = _defaultProvider.value ?: _currentProvider.value ?: return
        switchModel(provider, model, confirmed = false, restoreDefault = true, onDone = onDone)
    }

    /** The model sheet's starred models, as `provider\u0000model` keys. */
    val favorites: kotlinx.coroutines.flow.Flow<Set<String>> get() = favoritesStore.favorites

    fun toggleFavorite(provider: String, model: String) {
        viewModelScope.launch { bestEffort("favorite") { favoritesStore.toggle(provider, model) } }
    }

    fun dismissModelSheet() {
        _modelSheet.value = ModelSheetUi()
    }

    // ---- Run, refresh, recovery ----

    /** Stops the running turn. */
    fun stop() {
        val key = runtimeKey ?: return
        val handle = sessionId
        viewModelScope.launch {
            runCatching { chat.interrupt(handle) }
            runCatching { runtimeStore.probe(key, recovery = false, force = true) }
        }
    }

    /** The refresh action: the stored history replaces the transcript unless a run is still ahead of it. */
    fun startManualRefresh() {
        val key = runtimeKey ?: return
        if (refreshJob?.isActive == true) return
        val id = storedSessionId
        val profile = currentProfile
        refreshJob = viewModelScope.launch {
            launch { ChatViewModelStartManualRefreshMeta(this@ChatViewModel, key, id, profile)() }
            val event = try {
                val raw = sessions.history(id, profile, currentDeviceId)
                val history = withContext(defaultDispatcher) { ChatViewModelStartManualRefreshOrganizedHistory(raw)() }
                if (runtimeKey != key) return@launch
                when (runtimeStore.acceptManualHistory(key, history)) {
                    ManualHistoryResult.CHANGED -> ConversationRefreshEvent.SUCCEEDED_CHANGED
                    ManualHistoryResult.UNCHANGED -> ConversationRefreshEvent.SUCCEEDED_UNCHANGED
                    ManualHistoryResult.BUSY -> {
                        runtimeStore.probe(key, recovery = false, force = true)
                        val ended = withTimeoutOrNull(RUN_SETTLE_MS) { awaitRuntimeChange(key, wasActive = true) } != null
                        if (ended) {
                            ConversationRefreshEvent.RUN_ENDED
                        } else {
                            _lastConfirmedRunElapsedMs.value = runtimeStore.runtimes.value[key]?.runStartedAt
                                ?.let { System.currentTimeMillis() - it }
                            ConversationRefreshEvent.STILL_RUNNING
                        }
                    }
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                DebugLog.log("session", "refresh($id) failed: ${error.javaClass.simpleName}")
                ConversationRefreshEvent.FAILED
            }
            _conversationRefreshEvents.emit(event)
        }
    }

    /** Older turns: the whole stored history ([all]) or the page before the ones shown. */
    internal suspend fun loadOlderPages(all: Boolean) {
        val key = runtimeKey ?: return
        val id = storedSessionId
        val shown = _state.value.messages.count { it.serverId != null }
        val page = sessions.olderHistory(id, currentProfile, currentDeviceId, if (all) null else shown)
        val older = withContext(defaultDispatcher) { organizeOlderPage(page) }
        if (runtimeKey != key) return
        runtimeStore.updateChat(key) { chat ->
            val known = chat.messages.mapTo(HashSet()) { it.id }
            chat.copy(messages = older.filterNot { it.id in known } + chat.messages)
        }
    }

    /** The page before the shown turns, after a resync when asked. */
    fun loadOlder(resync: Boolean = false) {
        viewModelScope.launch { runCatching { retryOlderHistory(resync) } }
    }

    /** Every stored turn, e.g. before an export or a search. */
    fun loadEntireHistory(resync: Boolean = false) {
        viewModelScope.launch {
            _olderHistory.value = OlderHistoryUiState(loading = true)
            val failure = runCatching { loadEntireHistoryJob(this@ChatViewModel, resync) }.exceptionOrNull()
            _olderHistory.value = OlderHistoryUiState(
                error = failure?.let { AppError(AppErrorCode.HISTORY_INCOMPLETE, true, "${it.javaClass.simpleName}: ${it.message}", "older_history") },
            )
        }
    }

    /** The app came back: the run's state, the session's access and the transcript are checked again. */
    suspend fun recoverForForeground(): Boolean {
        val key = runtimeKey ?: return false
        return try {
            runtimeStore.probe(key, recovery = true)
            refreshSessionAccess(storedSessionId, currentProfile, runtimeStore.runtimes.value[key]?.liveHandle)
            val raw = sessions.history(storedSessionId, currentProfile, currentDeviceId)
            val history = withContext(defaultDispatcher) { OrganizedStoredHistory(raw).organize() }
            if (runtimeKey == key) runtimeStore.acceptManualHistory(key, history)
            true
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            DebugLog.log("session", "foreground recovery failed: ${error.javaClass.simpleName}")
            false
        }
    }

    /** The screen of [sessionId] is shown or hidden: a shown chat's events need no notification. */
    fun setScreenVisible(sessionId: String, visible: Boolean) {
        runtimeKey?.takeIf { it.sessionId == sessionId }?.let { runtimeStore.setVisible(it, visible) }
    }

    // ---- Turns whose delivery is unknown ----

    /** Checks the stored history for a turn whose delivery is unknown. */
    fun checkMessageDelivery(messageId: String) {
        val key = runtimeKey ?: return
        _deliveryRecovery.update { it + (messageId to MessageDeliveryRecovery(checking = true)) }
        viewModelScope.launch {
            try {
                checkMessageDeliveryBody(key, storedSessionId, currentProfile, currentDeviceId.orEmpty(), messageId)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                if (checkMessageDeliveryStillCurrent(key, messageId)) {
                    deliveryCheckFailed(messageId, AppError(AppErrorCode.HISTORY_INCOMPLETE, true, error.message, "delivery_check"))
                }
            }
        }
    }

    internal fun checkMessageDeliveryStillCurrent(key: SessionRuntimeKey, messageId: String): Boolean =
        runtimeKey == key && _deliveryRecovery.value[messageId]?.checking == true

    internal fun deliveryCheckFailed(messageId: String, error: AppError) =
        _deliveryRecovery.update { it + (messageId to MessageDeliveryRecovery(error = error)) }

    /** Drops the local notice of a turn whose delivery is unknown. */
    fun removeUnknownNotice(messageId: String) {
        val key = runtimeKey ?: return
        val token = unsentToken ?: return
        _deliveryRecovery.update { it + (messageId to (it[messageId] ?: MessageDeliveryRecovery()).copy(removing = true, error = null)) }
        viewModelScope.launch {
            try {
                unsentStore.removeUnknownNotice(token, messageId)
                removeUnknownNoticeState(token, messageId, key)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                reportUnknownNoticeRemoveFailure(key, token, messageId, error)
            }
        }
    }

    // ---- New chats ----

    /**
     * Creates a session of profile [owner] for [turn]; the new chat starts the turn when it opens
     * (see [open]).
     */
    internal suspend fun createNewSession(owner: String, turn: FirstTurn): String {
        val created = chat.createSession(owner)
        val route = accountSessions?.routingContext()
        pendingShareStore.putTurn(
            accountSessions?.session?.value?.accountId, route?.deviceId, owner, created.id,
            turn.copy(cwd = turn.cwd ?: created.cwd, startInCreatedSession = null),
        )
        return created.id
    }

    /** Starts [turn] in the created session [storedId] when it is the one this chat has open. */
    internal fun startCreatedTurn(turn: FirstTurn, storedId: String, profile: String, deviceId: String?): Boolean {
        if (storedId != storedSessionId || profile != currentProfile || deviceId != currentDeviceId) return false
        return launchSend(turn.text, turn.files, turn, UUID.randomUUID().toString())
    }
}

/**
 * The composer's starting text: a shared text comes after the saved draft, so neither is lost;
 * without one, the saved draft. Null leaves the composer as it is.
 */
internal fun composerSeed(saved: String?, shared: String?): String? {
    val share = shared?.takeIf(String::isNotBlank) ?: return saved?.takeIf(String::isNotEmpty)
    return listOfNotNull(saved?.takeIf(String::isNotBlank), share).joinToString("\n\n")
}

/** The gateway refused an upload over HTTP; [response] keeps the status the error code is chosen by. */
internal class UploadHttpFailure(val response: Status?, cause: Throwable? = null) :
    IOException("upload refused: ${response?.code}", cause) {
    data class Status(val code: Int, val message: String?)
}
