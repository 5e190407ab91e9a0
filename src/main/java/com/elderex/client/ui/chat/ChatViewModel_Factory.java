/*
 * Builds ChatViewModel instances from twenty-eight providers. create stores them through the
 * private constructor. Each get asks every provider for one value, in field order, and hands the
 * results to newInstance, which passes them by position to the ChatViewModel constructor.
 * newInstance can also be called directly with ready values, bypassing the providers. Apart from
 * the final provider fields the factory holds no state, so one factory can serve many get calls;
 * whether those calls share dependency objects is decided by each provider, not here.
 */
package com.elderex.client.ui.chat;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.auth.ConversationDeviceStore;
import com.elderex.client.data.auth.CredentialStore;
import com.elderex.client.data.downloads.ArtifactDownloadManager;
import com.elderex.client.data.network.HermesGatewayClient;
import com.elderex.client.data.progress.SessionRuntimeStore;
import com.elderex.client.data.repository.BotSendNoticeStore;
import com.elderex.client.data.repository.ChatFileRepository;
import com.elderex.client.data.repository.ChatMediaRepository;
import com.elderex.client.data.repository.ChatRepository;
import com.elderex.client.data.repository.ConfigRepository;
import com.elderex.client.data.repository.DraftDefaultModelStore;
import com.elderex.client.data.repository.DraftSnapshot;
import com.elderex.client.data.repository.ModelCatalogStore;
import com.elderex.client.data.repository.ModelFavoritesStore;
import com.elderex.client.data.repository.ModelRecentsStore;
import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.ProfileRepository;
import com.elderex.client.data.repository.ProjectCatalog;
import com.elderex.client.data.repository.ProjectPrefsStore;
import com.elderex.client.data.repository.PromptStore;
import com.elderex.client.data.repository.ReasoningPresetStore;
import com.elderex.client.data.repository.SessionRepository;
import com.elderex.client.data.repository.UnsentSnapshot;
import com.elderex.client.data.tts.TextToSpeechController;
import com.elderex.client.share.PendingShareStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  // Each field holds a provider, not a value; none is read until get runs, and every get reads all
  // of them again.
  private final Provider<ChatRepository> chatProvider;

  private final Provider<SessionRepository> sessionsProvider;

  private final Provider<ModelCatalogStore> catalogStoreProvider;

  private final Provider<ReasoningPresetStore> reasoningPresetsProvider;

  private final Provider<ProfileRepository> profileRepoProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<ModelFavoritesStore> favoritesStoreProvider;

  private final Provider<ModelRecentsStore> recentsStoreProvider;

  private final Provider<PendingShareStore> pendingShareStoreProvider;

  private final Provider<TextToSpeechController> ttsProvider;

  private final Provider<PromptStore> promptStoreProvider;

  private final Provider<ConfigRepository> configRepoProvider;

  private final Provider<SessionRuntimeStore> runtimeStoreProvider;

  private final Provider<ChatMediaRepository> mediaRepositoryProvider;

  private final Provider<ChatFileRepository> fileRepositoryProvider;

  // Taken as a bare CoroutineDispatcher; the factory does not choose a dispatcher, it passes on
  // whatever the provider returns.
  private final Provider<CoroutineDispatcher> defaultDispatcherProvider;

  private final Provider<ProjectPrefsStore> projectPrefsProvider;

  private final Provider<ProjectCatalog> projectCatalogProvider;

  private final Provider<BotSendNoticeStore> botSendNoticeProvider;

  // DraftSnapshot and UnsentSnapshot have separate providers and reach separate constructor slots,
  // the twentieth and twenty-first.
  private final Provider<DraftSnapshot> draftStoreProvider;

  private final Provider<UnsentSnapshot> unsentStoreProvider;

  // The scope is handed through unchanged; the factory neither creates nor cancels it.
  private final Provider<CoroutineScope> draftScopeProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  private final Provider<ConversationDeviceStore> conversationDevicesProvider;

  // AccountDevicesViewModel_Factory also takes a CredentialStore provider, so both view models
  // receive whatever that binding yields.
  private final Provider<CredentialStore> tableCredentialsProvider;

  private final Provider<HermesGatewayClient> gatewayForVoiceProvider;

  private final Provider<ArtifactDownloadManager> downloadsProvider;

  // Last field and last argument in every list below; a dependency appended after it needs edits
  // in the fields, the constructor, create, get and newInstance.
  private final Provider<DraftDefaultModelStore> draftDefaultsProvider;

  // Private, so the only way in is create; each parameter is stored in the field of the same name,
  // one for one.
  private ChatViewModel_Factory(Provider<ChatRepository> chatProvider,
      Provider<SessionRepository> sessionsProvider,
      Provider<ModelCatalogStore> catalogStoreProvider,
      Provider<ReasoningPresetStore> reasoningPresetsProvider,
      Provider<ProfileRepository> profileRepoProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<ModelFavoritesStore> favoritesStoreProvider,
      Provider<ModelRecentsStore> recentsStoreProvider,
      Provider<PendingShareStore> pendingShareStoreProvider,
      Provider<TextToSpeechController> ttsProvider, Provider<PromptStore> promptStoreProvider,
      Provider<ConfigRepository> configRepoProvider,
      Provider<SessionRuntimeStore> runtimeStoreProvider,
      Provider<ChatMediaRepository> mediaRepositoryProvider,
      Provider<ChatFileRepository> fileRepositoryProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider,
      Provider<ProjectPrefsStore> projectPrefsProvider,
      Provider<ProjectCatalog> projectCatalogProvider,
      Provider<BotSendNoticeStore> botSendNoticeProvider,
      Provider<DraftSnapshot> draftStoreProvider, Provider<UnsentSnapshot> unsentStoreProvider,
      Provider<CoroutineScope> draftScopeProvider,
      Provider<AccountSessionManager> accountSessionsProvider,
      Provider<ConversationDeviceStore> conversationDevicesProvider,
      Provider<CredentialStore> tableCredentialsProvider,
      Provider<HermesGatewayClient> gatewayForVoiceProvider,
      Provider<ArtifactDownloadManager> downloadsProvider,
      Provider<DraftDefaultModelStore> draftDefaultsProvider) {
    // No null checks are made here, so a null provider only surfaces later, when get calls it.
    this.chatProvider = chatProvider;
    this.sessionsProvider = sessionsProvider;
    this.catalogStoreProvider = catalogStoreProvider;
    this.reasoningPresetsProvider = reasoningPresetsProvider;
    this.profileRepoProvider = profileRepoProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.favoritesStoreProvider = favoritesStoreProvider;
    this.recentsStoreProvider = recentsStoreProvider;
    this.pendingShareStoreProvider = pendingShareStoreProvider;
    this.ttsProvider = ttsProvider;
    this.promptStoreProvider = promptStoreProvider;
    this.configRepoProvider = configRepoProvider;
    this.runtimeStoreProvider = runtimeStoreProvider;
    this.mediaRepositoryProvider = mediaRepositoryProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
    this.defaultDispatcherProvider = defaultDispatcherProvider;
    this.projectPrefsProvider = projectPrefsProvider;
    this.projectCatalogProvider = projectCatalogProvider;
    this.botSendNoticeProvider = botSendNoticeProvider;
    this.draftStoreProvider = draftStoreProvider;
    this.unsentStoreProvider = unsentStoreProvider;
    this.draftScopeProvider = draftScopeProvider;
    this.accountSessionsProvider = accountSessionsProvider;
    this.conversationDevicesProvider = conversationDevicesProvider;
    this.tableCredentialsProvider = tableCredentialsProvider;
    this.gatewayForVoiceProvider = gatewayForVoiceProvider;
    this.downloadsProvider = downloadsProvider;
    this.draftDefaultsProvider = draftDefaultsProvider;
  }

  @Override
  public ChatViewModel get() {
    // Java evaluates these arguments left to right, so providers are asked in this order; if one
    // throws, the rest are never called and no ChatViewModel is built. For example, if
    // draftStoreProvider.get throws, the first nineteen providers have already been called and the
    // last eight have not. Each successful call yields a new ChatViewModel, because newInstance
    // always uses new.
    return newInstance(chatProvider.get(), sessionsProvider.get(), catalogStoreProvider.get(), reasoningPresetsProvider.get(), profileRepoProvider.get(), profileManagerProvider.get(), favoritesStoreProvider.get(), recentsStoreProvider.get(), pendingShareStoreProvider.get(), ttsProvider.get(), promptStoreProvider.get(), configRepoProvider.get(), runtimeStoreProvider.get(), mediaRepositoryProvider.get(), fileRepositoryProvider.get(), defaultDispatcherProvider.get(), projectPrefsProvider.get(), projectCatalogProvider.get(), botSendNoticeProvider.get(), draftStoreProvider.get(), unsentStoreProvider.get(), draftScopeProvider.get(), accountSessionsProvider.get(), conversationDevicesProvider.get(), tableCredentialsProvider.get(), gatewayForVoiceProvider.get(), downloadsProvider.get(), draftDefaultsProvider.get());
  }

  // Adds nothing over the constructor except being public; callers holding providers use this,
  // while code with plain values can call newInstance.
  public static ChatViewModel_Factory create(Provider<ChatRepository> chatProvider,
      Provider<SessionRepository> sessionsProvider,
      Provider<ModelCatalogStore> catalogStoreProvider,
      Provider<ReasoningPresetStore> reasoningPresetsProvider,
      Provider<ProfileRepository> profileRepoProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<ModelFavoritesStore> favoritesStoreProvider,
      Provider<ModelRecentsStore> recentsStoreProvider,
      Provider<PendingShareStore> pendingShareStoreProvider,
      Provider<TextToSpeechController> ttsProvider, Provider<PromptStore> promptStoreProvider,
      Provider<ConfigRepository> configRepoProvider,
      Provider<SessionRuntimeStore> runtimeStoreProvider,
      Provider<ChatMediaRepository> mediaRepositoryProvider,
      Provider<ChatFileRepository> fileRepositoryProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider,
      Provider<ProjectPrefsStore> projectPrefsProvider,
      Provider<ProjectCatalog> projectCatalogProvider,
      Provider<BotSendNoticeStore> botSendNoticeProvider,
      Provider<DraftSnapshot> draftStoreProvider, Provider<UnsentSnapshot> unsentStoreProvider,
      Provider<CoroutineScope> draftScopeProvider,
      Provider<AccountSessionManager> accountSessionsProvider,
      Provider<ConversationDeviceStore> conversationDevicesProvider,
      Provider<CredentialStore> tableCredentialsProvider,
      Provider<HermesGatewayClient> gatewayForVoiceProvider,
      Provider<ArtifactDownloadManager> downloadsProvider,
      Provider<DraftDefaultModelStore> draftDefaultsProvider) {
    // Argument order mirrors the constructor's parameter list exactly; a change in one place must
    // be repeated at the same position in all five lists.
    return new ChatViewModel_Factory(chatProvider, sessionsProvider, catalogStoreProvider, reasoningPresetsProvider, profileRepoProvider, profileManagerProvider, favoritesStoreProvider, recentsStoreProvider, pendingShareStoreProvider, ttsProvider, promptStoreProvider, configRepoProvider, runtimeStoreProvider, mediaRepositoryProvider, fileRepositoryProvider, defaultDispatcherProvider, projectPrefsProvider, projectCatalogProvider, botSendNoticeProvider, draftStoreProvider, unsentStoreProvider, draftScopeProvider, accountSessionsProvider, conversationDevicesProvider, tableCredentialsProvider, gatewayForVoiceProvider, downloadsProvider, draftDefaultsProvider);
  }

  // Static and provider-free, it builds a ChatViewModel from values already in hand, with nothing
  // cached between calls.
  public static ChatViewModel newInstance(ChatRepository chat, SessionRepository sessions,
      ModelCatalogStore catalogStore, ReasoningPresetStore reasoningPresets,
      ProfileRepository profileRepo, ProfileManager profileManager,
      ModelFavoritesStore favoritesStore, ModelRecentsStore recentsStore,
      PendingShareStore pendingShareStore, TextToSpeechController tts, PromptStore promptStore,
      ConfigRepository configRepo, SessionRuntimeStore runtimeStore,
      ChatMediaRepository mediaRepository, ChatFileRepository fileRepository,
      CoroutineDispatcher defaultDispatcher, ProjectPrefsStore projectPrefs,
      ProjectCatalog projectCatalog, BotSendNoticeStore botSendNotice, DraftSnapshot draftStore,
      UnsentSnapshot unsentStore, CoroutineScope draftScope, AccountSessionManager accountSessions,
      ConversationDeviceStore conversationDevices, CredentialStore tableCredentials,
      HermesGatewayClient gatewayForVoice,
      ArtifactDownloadManager downloads,
      DraftDefaultModelStore draftDefaults) {
    // The twenty-eight values reach the ChatViewModel constructor in the listed order, with
    // nothing checked or changed.
    return new ChatViewModel(chat, sessions, catalogStore, reasoningPresets, profileRepo, profileManager, favoritesStore, recentsStore, pendingShareStore, tts, promptStore, configRepo, runtimeStore, mediaRepository, fileRepository, defaultDispatcher, projectPrefs, projectCatalog, botSendNotice, draftStore, unsentStore, draftScope, accountSessions, conversationDevices, tableCredentials, gatewayForVoice, downloads, draftDefaults);
  }
}
