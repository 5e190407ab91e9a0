/*
 * Hilt bindings for app-wide singletons. Three OkHttp clients with different timeouts feed the
 * gateway WebSocket client, the REST API, the account API and update downloads.
 * AccountSessionManager is the hub that most network pieces receive, and the gateway client asks
 * it for a route on every connect through endpointSource. One supervisor scope on
 * Dispatchers.Default is shared by the long-lived components. Several providers return an existing
 * instance under a narrower interface, so those consumers share one object and its state. Dagger
 * orders construction by parameter types, so the order of providers in this object has no effect.
 */
package com.elderex.client.di

import android.content.Context
import com.elderex.client.data.auth.AccountClock
import com.elderex.client.data.auth.AccountConnection
import com.elderex.client.data.auth.AccountDeviceRouteMode
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountSessionStore
import com.elderex.client.data.auth.ConversationDeviceStore
import com.elderex.client.data.auth.CredentialStore
import com.elderex.client.data.auth.EncryptedCredentialStore
import com.elderex.client.data.feedback.FeedbackReporter
import com.elderex.client.data.media.AvatarPhotoImporter
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.network.ConnectionDiagnostics
import com.elderex.client.data.network.ConnectivityChecker
import com.elderex.client.data.network.GatewayHealthMonitor
import com.elderex.client.data.network.GatewayWebSocketEndpoint
import com.elderex.client.data.network.HermesGatewayClient
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.RoutedRestRecoverySignal
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.AnalyticsRepository
import com.elderex.client.data.repository.BotSendNoticeStore
import com.elderex.client.data.repository.ChatFileRepository
import com.elderex.client.data.repository.ChatMediaRepository
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.data.repository.ConfigRepository
import com.elderex.client.data.repository.DraftSnapshot
import com.elderex.client.data.repository.DraftStore
import com.elderex.client.data.repository.EnvRepository
import com.elderex.client.data.repository.InstanceModelPreferences
import com.elderex.client.data.repository.ModelFavoritesStore
import com.elderex.client.data.repository.ModelRecentsStore
import com.elderex.client.data.repository.ModelRepository
import com.elderex.client.data.repository.NotificationSettings
import com.elderex.client.data.repository.PinStore
import com.elderex.client.data.repository.ProfileIdentityStore
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ProfileRepository
import com.elderex.client.data.repository.ProjectCatalog
import com.elderex.client.data.repository.ProjectPrefsStore
import com.elderex.client.data.repository.ProjectsRepository
import com.elderex.client.data.repository.PromptStore
import com.elderex.client.data.repository.ReasoningPresetStore
import com.elderex.client.data.repository.RecentSearchesStore
import com.elderex.client.data.repository.SessionPhaseStore
import com.elderex.client.data.repository.SessionReadStore
import com.elderex.client.data.repository.SessionRepository
import com.elderex.client.data.repository.SettingsStore
import com.elderex.client.data.repository.ToolsRepository
import com.elderex.client.data.repository.TranscriptStore
import com.elderex.client.data.repository.UnsentSnapshot
import com.elderex.client.data.repository.UnsentStore
import com.elderex.client.data.repository.ViewModeStore
import com.elderex.client.data.repository.unsentDataStore
import com.elderex.client.data.sync.AccountModelPreferences
import com.elderex.client.data.sync.ModelPreferenceCacheStore
import com.elderex.client.data.sync.SqliteModelPreferenceCacheStore
import com.elderex.client.data.tts.AndroidTextToSpeechController
import com.elderex.client.data.tts.TextToSpeechController
import com.elderex.client.notifications.HermesNotifier
import com.elderex.client.notifications.LauncherBadge
import com.elderex.client.notifications.push.PushRegistrationManager
import com.elderex.client.ui.localization.AppLanguageProvider
import com.elderex.client.ui.settings.OutputHapticsSettings
import com.elderex.client.update.UpdateDownloadEngine
import com.elderex.client.update.UpdateRepository
import com.elderex.client.update.UpdateRepositoryContract
import dagger.Lazy
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

/**
 * OkHttp sends a ping at this interval on WebSockets and HTTP/2 connections, and it fails a
 * WebSocket whose pong has not arrived by the next ping. This check is what replaces the disabled
 * read timeout on the gateway client.
 */
const val GATEWAY_PING_INTERVAL_SECONDS = 45L

/** Builds the gateway WebSocket endpoint for the account's device route mode. */
fun accountWebSocketEndpoint(account: AccountConnection): GatewayWebSocketEndpoint {
    // The when is used as an expression, so the compiler requires a branch for each route mode.
    val path = when (account.deviceRouteMode) {
        // In this mode the device ID is not part of the path, but it is still passed into the
        // endpoint below.
        AccountDeviceRouteMode.SINGLE_BINDING -> "/api/ws"
        // URLEncoder does form encoding, so a space becomes '+'. The replace turns it into %20 for
        // a path segment. A literal '+' in the ID was already encoded as %2B, so only spaces are
        // affected. For example, "my phone/1" becomes "my%20phone%2F1", which keeps the ID to a
        // single segment.
        AccountDeviceRouteMode.EXPLICIT_DEVICE -> "/v2/devices/" +
            URLEncoder.encode(account.deviceId, Charsets.UTF_8.name()).replace("+", "%20") + "/ws"
    }
    // trimEnd removes every trailing slash, so a base URL ending in "/" or "//" still joins the
    // path with exactly one slash. The bearer, device ID and account ID are carried along
    // unchanged.
    return GatewayWebSocketEndpoint(account.baseUrl.trimEnd('/') + path, account.bearer, account.deviceId, account.accountId)
}

/** The app-wide bindings the component builds through module methods rather than constructors. */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides @Singleton
    fun provideSettingsStore(@ApplicationContext context: Context): SettingsStore = SettingsStore(context)

    @Provides @Singleton
    fun provideFeedbackReporter(@ApplicationContext context: Context): FeedbackReporter = FeedbackReporter(context)

    @Provides @Singleton
    fun provideNotificationSettings(@ApplicationContext context: Context): NotificationSettings =
        NotificationSettings(context)

    /**
     * The store receives the app supervisor scope, so work it launches is not cancelled when a
     * screen goes away, and one failing job does not cancel the others.
     */
    @Provides @Singleton
    fun provideSessionRuntimeStore(
        chat: ChatRepository,
        scope: CoroutineScope,
        profiles: ProfileManager,
        readStore: SessionReadStore,
        phaseStore: SessionPhaseStore,
        sessions: SessionRepository,
        media: ChatMediaRepository,
        accountSessions: AccountSessionManager,
    ): SessionRuntimeStore =
        SessionRuntimeStore(chat, scope, profiles, readStore, phaseStore, sessions, media, accountSessions)

    /**
     * Wraps the singleton gateway client, so chat shares one socket with the session and project
     * repositories.
     */
    @Provides @Singleton
    fun provideChatRepository(client: HermesGatewayClient): ChatRepository = ChatRepository(client)

    /**
     * Receives both the untimed gateway client and the account client. The apply block sets
     * endpointSource before Dagger hands the client out. The lambda first tries the routing
     * context's device connection. If there is no context, or no connection for that device, the
     * elvis falls back to the direct connection on the fixed /api/ws path, with a blank bearer
     * sent as null. If neither exists, the source yields null.
     */
    @Provides @Singleton
    fun provideHermesGatewayClient(
        okHttp: OkHttpClient,
        @AccountHttpClient accountOkHttp: OkHttpClient,
        json: Json,
        scope: CoroutineScope,
        accountSessions: AccountSessionManager,
    ): HermesGatewayClient = HermesGatewayClient(okHttp, accountOkHttp, json, scope, accountSessions).apply {
        // Each (re)connect dials the device the account routes to now, or the directly set-up gateway.
        endpointSource = {
            accountSessions.transportRoutingContext()?.let { accountSessions.connection(it.deviceId) }
                ?.let(::accountWebSocketEndpoint)
                ?: accountSessions.directConnection()
                    ?.let { GatewayWebSocketEndpoint(it.baseUrl.trimEnd('/') + "/api/ws", it.bearer.ifBlank { null }) }
        }
    }

    /** The gateway client: the read timeout is off for the WebSocket, which pings instead. */
    @Provides @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .pingInterval(GATEWAY_PING_INTERVAL_SECONDS, TimeUnit.SECONDS)
        .build()

    /**
     * Same connect timeout and ping interval as the gateway client, but reads fail after 30
     * seconds, so a stalled account or REST response ends instead of hanging. The qualifier keeps
     * it distinct from the unqualified client of the same type.
     */
    @Provides @Singleton @AccountHttpClient
    fun provideAccountHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .pingInterval(GATEWAY_PING_INTERVAL_SECONDS, TimeUnit.SECONDS)
        .build()

    /** Downloads are long: a stalled read fails after a minute, the transfer itself has no limit. */
    @Provides @Singleton @UpdateHttpClient
    fun provideUpdateHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /** Tolerates fields the gateway adds later and omits nulls from what the app sends. */
    @Provides @Singleton
    fun provideJson(): Json = Json {
        // Decoding does not throw on JSON keys that the model classes lack.
        ignoreUnknownKeys = true
        // Null properties are left out when encoding, and a missing nullable field decodes as
        // null.
        explicitNulls = false
    }

    /** Outlives every screen; one failing child does not cancel the others. */
    @Provides @Singleton
    fun provideAppScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Kotlin mangles the JVM names of internal functions. The JvmName gives the plain name that
     * Dagger's generated code calls. PushRegistrationManager arrives as a Dagger Lazy and is built
     * only on its first get().
     */
    @Provides @Singleton @JvmName("provideAccountSessionManager")
    internal fun provideAccountSessionManager(
        @ApplicationContext context: Context,
        store: AccountSessionStore,
        api: AccountApi,
        push: Lazy<PushRegistrationManager>,
        modelPreferences: ModelPreferenceCacheStore,
    ): AccountSessionManager = AccountSessionManager(context, store, api, push, modelPreferences)

    /**
     * Session data is kept in the same encrypted store that is also bound as CredentialStore and
     * ConversationDeviceStore.
     */
    @Provides @Singleton
    fun provideAccountSessionStore(store: EncryptedCredentialStore): AccountSessionStore = AccountSessionStore(store)

    /**
     * This single instance is returned again by the ConversationDeviceStore and CredentialStore
     * bindings, so all three views read and write the same data.
     */
    @Provides @Singleton
    fun provideEncryptedCredentialStore(@ApplicationContext context: Context): EncryptedCredentialStore =
        EncryptedCredentialStore(context)

    /**
     * Uses the account client, so account calls time out on stalled reads after 30 seconds.
     */
    @Provides @Singleton
    fun provideAccountApi(@AccountHttpClient client: OkHttpClient, json: Json): AccountApi = AccountApi(client, json)

    /**
     * Internal with a JvmName for the same reason as the session manager provider. It binds the
     * cache interface to its SQLite implementation.
     */
    @Provides @Singleton @JvmName("provideModelPreferenceCache")
    internal fun provideModelPreferenceCache(@ApplicationContext context: Context): ModelPreferenceCacheStore =
        SqliteModelPreferenceCacheStore(context)

    @Provides @Singleton
    fun provideProfileRepository(rest: HermesRestApi): ProfileRepository = ProfileRepository(rest)

    /**
     * Receives both HTTP clients and the shared recovery signal. The health monitor gets the same
     * signal instance, which is how the two are connected.
     */
    @Provides @Singleton
    fun provideHermesRestApi(
        okHttp: OkHttpClient,
        @AccountHttpClient accountOkHttp: OkHttpClient,
        json: Json,
        accountSessions: AccountSessionManager,
        routedRestRecoverySignal: RoutedRestRecoverySignal,
    ): HermesRestApi = HermesRestApi(okHttp, accountOkHttp, json, accountSessions, routedRestRecoverySignal)

    /**
     * Scoped as a singleton so the REST API and the gateway health monitor get one shared object.
     * A second instance would leave them unconnected.
     */
    @Provides @Singleton
    fun provideRoutedRestRecoverySignal(): RoutedRestRecoverySignal = RoutedRestRecoverySignal()

    @Provides @Singleton
    fun provideSessionReadStore(@ApplicationContext context: Context): SessionReadStore = SessionReadStore(context)

    @Provides @Singleton
    fun provideSessionPhaseStore(@ApplicationContext context: Context): SessionPhaseStore = SessionPhaseStore(context)

    @Provides @Singleton
    fun provideTranscriptStore(@ApplicationContext context: Context): TranscriptStore = TranscriptStore(context)

    /**
     * Uses both REST and the gateway client, as well as the conversation device view of the
     * encrypted credential store.
     */
    @Provides @Singleton
    fun provideSessionRepository(
        rest: HermesRestApi,
        client: HermesGatewayClient,
        scope: CoroutineScope,
        accountSessions: AccountSessionManager,
        conversationDevices: ConversationDeviceStore,
        transcripts: TranscriptStore,
        files: ChatFileRepository,
    ): SessionRepository = SessionRepository(rest, client, scope, accountSessions, conversationDevices, transcripts, files)

    /**
     * Returns the argument itself rather than a new object.
     */
    @Provides @Singleton
    fun provideConversationDeviceStore(store: EncryptedCredentialStore): ConversationDeviceStore = store

    /**
     * Also the same encrypted store instance, exposed only through the CredentialStore interface.
     */
    @Provides @Singleton
    fun provideCredentialStore(store: EncryptedCredentialStore): CredentialStore = store

    /**
     * Runs on the app scope and reads profile identities from the singleton identity store.
     */
    @Provides @Singleton
    fun provideHermesNotifier(
        @ApplicationContext context: Context,
        languages: AppLanguageProvider,
        identities: ProfileIdentityStore,
        scope: CoroutineScope,
    ): HermesNotifier = HermesNotifier(context, languages, identities, scope)

    @Provides @Singleton
    fun provideProfileIdentityStore(@ApplicationContext context: Context): ProfileIdentityStore =
        ProfileIdentityStore(context)

    /**
     * Gets the app scope, so work it starts outlives any screen.
     */
    @Provides @Singleton
    fun provideLauncherBadge(@ApplicationContext context: Context, scope: CoroutineScope): LauncherBadge =
        LauncherBadge(context, scope)

    /**
     * This and the next four repositories each wrap the one singleton HermesRestApi, so all their
     * calls go through its clients and the session manager.
     */
    @Provides @Singleton
    fun provideConfigRepository(rest: HermesRestApi): ConfigRepository = ConfigRepository(rest)

    @Provides @Singleton
    fun provideToolsRepository(rest: HermesRestApi): ToolsRepository = ToolsRepository(rest)

    @Provides @Singleton
    fun provideAnalyticsRepository(rest: HermesRestApi): AnalyticsRepository = AnalyticsRepository(rest)

    @Provides @Singleton
    fun provideModelRepository(rest: HermesRestApi): ModelRepository = ModelRepository(rest)

    @Provides @Singleton
    fun provideEnvRepository(rest: HermesRestApi): EnvRepository = EnvRepository(rest)

    @Provides @Singleton
    fun provideConnectivityChecker(@ApplicationContext context: Context): ConnectivityChecker =
        ConnectivityChecker(context)

    /**
     * Binds the clock to its SYSTEM instance.
     */
    @Provides @Singleton
    fun provideAccountClock(): AccountClock = AccountClock.SYSTEM

    /**
     * Gets the REST API, the gateway client, connectivity, diagnostics and the session manager,
     * along with the same recovery signal instance as HermesRestApi.
     */
    @Provides @Singleton
    fun provideGatewayHealthMonitor(
        api: HermesRestApi,
        connectivity: ConnectivityChecker,
        client: HermesGatewayClient,
        scope: CoroutineScope,
        routedRestRecoverySignal: RoutedRestRecoverySignal,
        diagnostics: ConnectionDiagnostics,
        accountSessions: AccountSessionManager,
    ): GatewayHealthMonitor =
        GatewayHealthMonitor(api, connectivity, client, scope, routedRestRecoverySignal, diagnostics, accountSessions)

    /**
     * Binds the contract to UpdateRepository on the update client, whose reads fail after a minute
     * without data while the transfer itself has no limit.
     */
    @Provides @Singleton
    fun provideUpdateRepository(
        @ApplicationContext context: Context,
        json: Json,
        @UpdateHttpClient client: OkHttpClient,
        engine: UpdateDownloadEngine,
    ): UpdateRepositoryContract = UpdateRepository(context, json, client, engine)

    /**
     * The preset store receives the account model preferences, which are built on the session
     * manager, the account API and the SQLite cache.
     */
    @Provides @Singleton
    fun provideReasoningPresetStore(
        @ApplicationContext context: Context,
        sync: AccountModelPreferences,
    ): ReasoningPresetStore = ReasoningPresetStore(context, sync)

    /**
     * Internal with a JvmName so Dagger's generated code can call it by its plain name. It shares
     * the app scope and the SQLite preference cache.
     */
    @Provides @Singleton @JvmName("provideAccountModelPreferences")
    internal fun provideAccountModelPreferences(
        sessions: AccountSessionManager,
        api: AccountApi,
        cache: ModelPreferenceCacheStore,
        scope: CoroutineScope,
    ): AccountModelPreferences = AccountModelPreferences(sessions, api, cache, scope)

    /**
     * Receives both the account-wide sync and the instance-level preferences.
     */
    @Provides @Singleton
    fun provideModelFavoritesStore(
        @ApplicationContext context: Context,
        sync: AccountModelPreferences,
        instance: InstanceModelPreferences,
    ): ModelFavoritesStore = ModelFavoritesStore(context, sync, instance)

    @Provides @Singleton
    fun provideModelRecentsStore(@ApplicationContext context: Context): ModelRecentsStore = ModelRecentsStore(context)

    /**
     * Binds the interface to its Android implementation built on the application context.
     */
    @Provides @Singleton
    fun provideTextToSpeechController(@ApplicationContext context: Context): TextToSpeechController =
        AndroidTextToSpeechController(context)

    @Provides @Singleton
    fun providePromptStore(@ApplicationContext context: Context): PromptStore = PromptStore(context)

    @Provides @Singleton
    fun provideProjectPrefsStore(@ApplicationContext context: Context): ProjectPrefsStore = ProjectPrefsStore(context)

    /**
     * Combines projects, sessions, profiles and project preferences.
     */
    @Provides @Singleton
    fun provideProjectCatalog(
        projects: ProjectsRepository,
        sessions: SessionRepository,
        profiles: ProfileManager,
        prefs: ProjectPrefsStore,
    ): ProjectCatalog = ProjectCatalog(projects, sessions, profiles, prefs)

    /**
     * Builds projects on the gateway client, not on the REST API.
     */
    @Provides @Singleton
    fun provideProjectsRepository(client: HermesGatewayClient, json: Json): ProjectsRepository =
        ProjectsRepository(client, json)

    @Provides @Singleton
    fun provideBotSendNoticeStore(@ApplicationContext context: Context): BotSendNoticeStore = BotSendNoticeStore(context)

    @Provides @Singleton
    fun provideDraftStore(@ApplicationContext context: Context): DraftStore = DraftStore(context)

    /**
     * Built from the context's unsentDataStore extension rather than from the context itself.
     */
    @Provides @Singleton
    fun provideUnsentStore(@ApplicationContext context: Context): UnsentStore = UnsentStore(context.unsentDataStore)

    @Provides @Singleton
    fun providePinStore(@ApplicationContext context: Context): PinStore = PinStore(context)

    @Provides @Singleton
    fun provideRecentSearchesStore(@ApplicationContext context: Context): RecentSearchesStore =
        RecentSearchesStore(context)

    @Provides @Singleton
    fun provideViewModeStore(@ApplicationContext context: Context): ViewModeStore = ViewModeStore(context)

    @Provides @Singleton
    fun provideAvatarPhotoImporter(
        @ApplicationContext context: Context,
        identities: ProfileIdentityStore,
    ): AvatarPhotoImporter = AvatarPhotoImporter(context, identities)

    /**
     * Reads from the singleton SettingsStore and launches on the app scope.
     */
    @Provides @Singleton
    fun provideOutputHapticsSettings(settings: SettingsStore, scope: CoroutineScope): OutputHapticsSettings =
        OutputHapticsSettings(settings, scope)

    /**
     * Not scoped, but Dispatchers.Default is a single shared dispatcher, so every injection gets
     * the same one.
     */
    @Provides @DefaultDispatcher
    fun provideDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default

    /**
     * Unscoped, but it returns the singleton DraftStore, so every DraftSnapshot is that same
     * object.
     */
    @Provides
    fun provideDraftSnapshot(store: DraftStore): DraftSnapshot = store

    /**
     * Likewise returns the singleton UnsentStore, not a copy.
     */
    @Provides
    fun provideUnsentSnapshot(store: UnsentStore): UnsentSnapshot = store
}
