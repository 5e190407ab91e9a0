package com.elderex.client.ui.chat

import androidx.lifecycle.ViewModel
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.ConversationDeviceStore
import com.elderex.client.data.auth.CredentialStore
import com.elderex.client.data.downloads.ArtifactDownloadManager
import com.elderex.client.data.network.HermesGatewayClient
import com.elderex.client.data.progress.SessionRuntimeStore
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
import com.elderex.client.data.repository.SessionRepository
import com.elderex.client.data.repository.UnsentSnapshot
import com.elderex.client.data.tts.TextToSpeechController
import com.elderex.client.di.DefaultDispatcher
import com.elderex.client.share.PendingShareStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class ChatViewModel @Inject constructor(
    internal val chat: ChatRepository,
    private val sessions: SessionRepository,
    private val catalogStore: ModelCatalogStore,
    private val reasoningPresets: ReasoningPresetStore,
    private val profileRepo: ProfileRepository,
    private val profileManager: ProfileManager,
    private val favoritesStore: ModelFavoritesStore,
    private val recentsStore: ModelRecentsStore,
    private val pendingShareStore: PendingShareStore,
    private val tts: TextToSpeechController,
    private val promptStore: PromptStore,
    private val configRepo: ConfigRepository,
    internal val runtimeStore: SessionRuntimeStore,
    internal val mediaRepository: ChatMediaRepository,
    internal val fileRepository: ChatFileRepository,
    @DefaultDispatcher private val defaultDispatcher: CoroutineDispatcher,
    private val projectPrefs: ProjectPrefsStore,
    private val projectCatalog: ProjectCatalog,
    private val botSendNotice: BotSendNoticeStore,
    private val draftStore: DraftSnapshot,
    private val unsentStore: UnsentSnapshot,
    private val draftScope: CoroutineScope,
    private val accountSessions: AccountSessionManager,
    private val conversationDevices: ConversationDeviceStore,
    private val tableCredentials: CredentialStore,
    private val gatewayForVoice: HermesGatewayClient,
    private val downloads: ArtifactDownloadManager,
    private val draftDefaults: DraftDefaultModelStore,
) : ViewModel()
