/*
 * Hosts the whole Compose UI. It supplies language, profile identities and hidden-profile state
 * through composition locals, and it layers the sign-in, startup and crash prompts over the
 * navigation host. Incoming intents become either a route in pendingRoute for the navigation host
 * or a share passed to handleShare. A coroutine on the activity's lifecycle scope reloads profiles
 * whenever the session's routing context changes. onStart and onStop report foreground state to
 * StartupViewModel.
 */
package com.elderex.client

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.core.content.IntentCompat
import androidx.core.view.WindowCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.error.newChatFailure
import com.elderex.client.data.feedback.FeedbackReporter
import com.elderex.client.data.network.ConnectionState
import com.elderex.client.data.repository.ChatMediaRepository
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.data.repository.ProfileIdentityStore
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.SettingsStore
import com.elderex.client.share.PendingShareStore
import com.elderex.client.data.media.profileAvatarDir
import com.elderex.client.ui.components.LocalAvatarDir
import com.elderex.client.ui.components.LocalDeviceProfileHidden
import com.elderex.client.ui.components.LocalHiddenProfiles
import com.elderex.client.ui.components.LocalProfileIdentities
import com.elderex.client.ui.components.LocalSetProfileHidden
import com.elderex.client.ui.localization.AppLanguageProvider
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.chat.LocalMarkdownImageLoader
import com.elderex.client.ui.localization.localizedMessage
import com.elderex.client.ui.account.SignInScreen
import com.elderex.client.ui.nav.HermesNav
import com.elderex.client.ui.startup.ForegroundRecoveryCoordinator
import com.elderex.client.ui.startup.StartupFailure
import com.elderex.client.ui.startup.StartupScreen
import com.elderex.client.ui.startup.StartupViewModel
import com.elderex.client.ui.theme.HermesTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** The launcher activity; Hilt_MainActivity fills these fields as soon as a context exists. */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    /**
     * These lateinit fields are filled during super.onCreate. Reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var accountSessions: AccountSessionManager
    @Inject lateinit var settingsStore: SettingsStore
    @Inject lateinit var profileManager: ProfileManager
    @Inject lateinit var profileIdentityStore: ProfileIdentityStore
    @Inject lateinit var chat: ChatRepository
    @Inject lateinit var pendingShare: PendingShareStore
    @Inject lateinit var languages: AppLanguageProvider
    @Inject internal lateinit var foregroundRecovery: ForegroundRecoveryCoordinator
    @Inject lateinit var feedbackReporter: FeedbackReporter
    @Inject lateinit var chatMedia: ChatMediaRepository

    /** A route to open once the navigation host is up: a shared chat, a notification, the update page. */
    val pendingRoute = mutableStateOf<String?>(null)

    /**
     * Resolved through ViewModelLazy on first access and cached in this property afterwards.
     */
    private val startup by ViewModelLazy(
        StartupViewModel::class,
        ViewModelStoreProducer(this),
        ViewModelFactoryProducer(this),
        CreationExtrasProducer(null, this),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window draws edge to edge. Bar contrast is set separately by
        // applySystemBarAppearance when the dark setting changes.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            val language by languages.language.collectAsStateWithLifecycle()
            val dark = isSystemInDarkTheme()
            val view = LocalView.current
            // Held as state so that checkTransportMode, which receives the holder, and the sign-in
            // check below read the same value.
            val hasConfig = remember { mutableStateOf(hasConnectionConfiguration()) }
            val identities by profileIdentityStore.identities.collectAsStateWithLifecycle(emptyMap())
            // With account "acc" and identity keys "accwork" (hidden) and "otherhome", hidden
            // becomes {"work"}. With no session the account is empty, every key matches the
            // prefix, and each hidden key is kept whole.
            val account = accountSessions.session.collectAsStateWithLifecycle().value?.accountId.orEmpty()
            // Hidden flags are keyed by account + profile name (see setProfileHidden).
            val hidden = identities.filter { it.value.hidden && it.key.startsWith(account) }.keys.map { it.removePrefix(account) }.toSet()
            // Re-applied whenever the system dark setting flips.
            LaunchedEffect(dark) { applySystemBarAppearance(view, dark) }
            val accountSession by accountSessions.session.collectAsStateWithLifecycle()
            val routeEpoch by accountSessions.transportRouteEpoch.collectAsStateWithLifecycle()
            // Keyed on the route epoch as well as the session, so a routing change without a new
            // session still rechecks the transport.
            LaunchedEffect(accountSession, routeEpoch) { checkTransportMode(this@MainActivity, hasConfig) }
            HermesTheme(darkTheme = dark) {
                // LocalDeviceProfileHidden looks up owner + name, the same key scheme the hidden
                // set strips. The setter launches on the activity's lifecycleScope rather than the
                // composition's, so the write isn't cancelled when the caller leaves composition.
                CompositionLocalProvider(
                    LocalAppLanguage provides language,
                    LocalProfileIdentities provides identities,
                    LocalAvatarDir provides profileAvatarDir(this@MainActivity),
                    LocalHiddenProfiles provides hidden,
                    LocalMarkdownImageLoader provides ChatMarkdownImageLoader(this@MainActivity),
                    LocalDeviceProfileHidden provides { owner, name -> identities[owner + name]?.hidden == true },
                    LocalSetProfileHidden provides { name, hide ->
                        lifecycleScope.launch { setProfileHidden(this@MainActivity, account, name, hide) }
                    },
                ) {
                    Box {
                        // Composed first in the Box, so the sign-in and startup layers composed
                        // after it are drawn on top.
                        HermesNav(pendingRoute, DestinationChangedCallback(startup), foregroundRecovery)
                        // The first start with nothing configured opens sign-in; the startup takes over once it saves.
                        if (!hasConfig.value) SignInScreen(hiltViewModel(), ConfigSavedCallback(startup))
                        // Composed on every pass, and StartupScreen decides from the view model
                        // what to show.
                        StartupScreen(startup, retryAction(startup), configurationSavedAction(startup), RepairCallback(startup))
                        CrashReportPrompt(this@MainActivity)
                    }
                }
            }
        }
        // Profiles belong to the routed device: a new route reloads them.
        lifecycleScope.launch {
            // distinctUntilChanged drops session emissions that keep the same routing context, so
            // profiles reload only when the route really changes. runCatching keeps a failed
            // reload from ending the collection.
            accountSessions.session.map { accountSessions.routingContext() }.distinctUntilChanged()
                .collect { route -> runCatching { refreshForRoute(route, this@MainActivity) } }
        }
        // Skipped when restoring from saved state, so a recreated activity doesn't replay its
        // launching route or share.
        if (savedInstanceState == null) receive(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newest intent for any later reader.
        setIntent(intent)
        receive(intent)
    }

    override fun onStart() {
        super.onStart()
        // Set after super.onStart, so StartupViewModel sees the app as foreground only once the
        // activity is started.
        startup.appForeground = true
    }

    override fun onStop() {
        // Cleared before super.onStop, so the flag is already false when the activity is stopped.
        startup.appForeground = false
        super.onStop()
    }

    /** Routes from notifications and the update service, and content shared from other apps. */
    private fun receive(intent: Intent) {
        // The route is read from any intent, whatever its action, and a send may carry one too.
        intent.getStringExtra(EXTRA_ROUTE)?.let { pendingRoute.value = it }
        if (intent.action != Intent.ACTION_SEND) return
        val caption = intent.getStringExtra(Intent.EXTRA_TEXT)
        val uri = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
        // A send carrying neither text nor a stream is ignored.
        if (caption == null && uri == null) return
        // The image flag comes from the MIME type: "image/png" gives true, while "text/plain" or a
        // missing type gives false.
        lifecycleScope.launch { handleShare(uri, caption, intent.type?.startsWith("image/") == true) }
    }

    internal fun hasConnectionConfiguration(): Boolean = startup.hasConnectionConfiguration()

    internal fun requireAccountSetup(failure: StartupFailure) = startup.requireAccountSetup(failure)

    /** A new conversation needs a live connection on the current route before it is created. */
    internal fun prepareNewConversationTransport() {
        // Any state other than Connected triggers connect(), so an existing connection is reused
        // and not restarted.
        if (chat.connectionState.value !is ConnectionState.Connected) chat.connect()
    }

    internal fun reportNewChatFailure(error: Throwable) {
        // Formatted in the language that is current when the failure is reported.
        Toast.makeText(this, error.newChatFailure(0).localizedMessage(languages.current), Toast.LENGTH_LONG).show()
    }

    private companion object {
        /**
         * Extra key that receive reads a route from, for notifications and the update service.
         */
        const val EXTRA_ROUTE = "extra_route"
    }
}
