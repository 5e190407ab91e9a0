/*
 * Builds the app's navigation: a modal drawer wrapped around a NavHost that starts at the sessions
 * list. Routes can come from the drawer, from the pages themselves, or from the MutableState
 * pending route, which is navigated once its base route is in ROUTES and then cleared. A
 * destination listener reports each page to startup through destinationOf. Pages that support
 * foreground recovery register a keyed callback with the coordinator while they are in
 * composition, and release it on dispose. chatRoute and baseOf build and read the route strings
 * that the rest of the app passes in.
 */
package com.elderex.client.ui.nav

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.compose.runtime.CompositionLocalProvider
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.elderex.client.ui.sessions.ArchivedScreen
import com.elderex.client.ui.sessions.LocalProjectNames
import com.elderex.client.ui.sessions.ProjectList
import com.elderex.client.ui.sessions.ProjectNamesViewModel
import com.elderex.client.ui.sessions.SearchScreen
import com.elderex.client.ui.sessions.SearchViewModel
import com.elderex.client.ui.sessions.SessionsScreen
import com.elderex.client.ui.sessions.SessionsViewModel
import com.elderex.client.ui.startup.ForegroundRecoveryCoordinator
import com.elderex.client.notifications.encodeNotificationRouteValue
import com.elderex.client.ui.account.AccountDrawerHeader
import com.elderex.client.ui.account.AccountScreen
import com.elderex.client.ui.profiles.ProfileEditScreen
import com.elderex.client.ui.profiles.ProfileEditViewModel
import com.elderex.client.ui.profiles.ProfilesScreen
import com.elderex.client.notifications.notificationChatRoute
import com.elderex.client.ui.chat.ChatLaunch
import com.elderex.client.ui.chat.ChatScreen
import com.elderex.client.ui.chat.ChatViewModel
import com.elderex.client.ui.localization.l10n
import com.elderex.client.ui.management.ManagementScreen
import com.elderex.client.ui.admin.SessionAdminScreen
import com.elderex.client.ui.settings.AboutScreen
import com.elderex.client.ui.settings.DiagnosticsScreen
import com.elderex.client.ui.settings.NotificationsScreen
import com.elderex.client.ui.settings.PromptLibraryScreen
import com.elderex.client.ui.settings.EnvScreen
import com.elderex.client.ui.settings.LanguageScreen
import com.elderex.client.ui.settings.SettingsScreen
import com.elderex.client.ui.settings.VideoCacheScreen
import com.elderex.client.ui.settings.UpdateScreen
import com.elderex.client.ui.workspace.WorkspaceLayout
import com.elderex.client.ui.startup.StartupDestination
import kotlinx.coroutines.launch

/** The routes whose screens are in the program; a pending route to any other waits. */
private val ROUTES = listOf("sessions", "archived", "projects", "search", "management", "account", "profiles", "profile_edit", "session_admin", "settings", "language", "about", "video_cache", "env", "app_update", "models", "cron", "cron_edit", "agents_tools", "notifications", "prompts", "diagnostics", "chat")

/** The drawer's pages: route and label (zh, en). */
private val DRAWER = listOf(
    "sessions" to ("会话" to "Sessions"),
    "projects" to ("项目" to "Projects"),
    "archived" to ("已归档" to "Archived"),
    "search" to ("搜索" to "Search"),
    "profiles" to ("角色" to "Profiles"),
    "management" to ("管理" to "Management"),
    "models" to ("模型" to "Models"),
    "cron" to ("定时任务" to "Cron jobs"),
    "settings" to ("设置" to "Settings"),
)

/**
 * The navigation host: a drawer over the registered pages, the pending route handed over by
 * MainActivity (share, notification, update service), and the active page reported to startup.
 * Each live page registers its foreground recovery with [foregroundRecovery] while it is shown.
 */
@Composable
internal fun HermesNav(
    pendingRoute: MutableState<String?>,
    onDestinationChanged: (StartupDestination) -> Unit,
    foregroundRecovery: ForegroundRecoveryCoordinator? = null,
) {
    // The controller is kept across recompositions; every route in this host navigates through it.
    val nav = rememberNavController()
    // The shell gives the drawer its profile name, the sessions badge and the workspace preference
    // that the list/detail layouts use.
    val shell: ShellViewModel = hiltViewModel()
    val activeProfile by shell.activeProfile.collectAsStateWithLifecycle()
    val sessionWaiting by shell.sessionWaiting.collectAsStateWithLifecycle()
    // The update entry further down depends on this flow.
    val updateAvailable by hiltViewModel<CardPageViewModel>().updateAvailable.collectAsStateWithLifecycle()
    // One instance at host level keeps the project names in use across pages and supplies the
    // lookup provided below.
    val projectNames: ProjectNamesViewModel = hiltViewModel()
    val projects by projectNames.projects.collectAsStateWithLifecycle()
    // A page's route opens here when its screen is in the program; any other (the chat) waits as the pending route.
    val open: (String) -> Unit = { target -> if (baseOf(target) in ROUTES) nav.navigate(target) else pendingRoute.value = target }
    // The drawer starts closed and is opened or closed from coroutines, because those calls
    // suspend.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // The listener is keyed on the controller, so it is added once. DisposableEffect needs its
    // block to end in a disposal result, and that result runs when the effect leaves composition
    // or the controller changes.
    DisposableEffect(nav) {
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            onDestinationChanged(destinationOf(destination.route.orEmpty()))
        }
        nav.addOnDestinationChangedListener(listener)
        DestinationListenerRemoval(nav, listener)
    }
    // Reading the state here makes this composable recompose whenever MainActivity sets a new
    // pending route.
    val route = pendingRoute.value
    // The effect restarts for each new route value. A route whose base is not in ROUTES is left in
    // place, and a later value replaces it.
    LaunchedEffect(route) {
        if (route != null && baseOf(route) in ROUTES) {
            nav.navigate(route)
            // The pending route is cleared only after navigating, so the same route is not opened
            // twice.
            pendingRoute.value = null
        }
    }
    // The back stack entry as state keeps the drawer's selected item in line with the page shown.
    val current by nav.currentBackStackEntryAsState()
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                // The drawer closes in the background while navigation happens right away.
                AccountDrawerHeader { scope.launch { closeDrawer(drawerState) }; nav.navigate("account") }
                // A blank profile name is shown as "default".
                Text(activeProfile.ifBlank { "default" }, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
                // An item is selected when its route equals the base of the current route. For
                // example, "search?q=x" selects the Search item.
                DRAWER.forEach { (target, label) ->
                    NavigationDrawerItem(
                        label = { Text(l10n(label.first, label.second)) },
                        badge = if (target == "sessions" && sessionWaiting) ({ BadgedBox(badge = { Badge() }) {} }) else null,
                        selected = current?.destination?.route?.let(::baseOf) == target,
                        onClick = {
                            scope.launch { closeDrawer(drawerState) }
                            // Every drawer page sits right above the sessions list, so back returns to the list.
                            if (current?.destination?.route?.let(::baseOf) != target) {
                                // popUpTo removes the pages above sessions and keeps sessions
                                // itself. launchSingleTop avoids stacking a second copy of the
                                // target.
                                nav.navigate(target) { popUpTo("sessions"); launchSingleTop = true }
                            }
                        },
                    )
                }
                // The entry appears only while an update is available, and it is never shown as
                // selected.
                if (updateAvailable) NavigationDrawerItem(
                    label = { Text(l10n("更新", "Update")) },
                    badge = { BadgedBox(badge = { Badge() }) {} },
                    selected = false,
                    onClick = { scope.launch { closeDrawer(drawerState) }; nav.navigate("app_update") },
                )
            }
        },
    ) {
        // The lookup resolves names against the current projects list, so a new list provides a
        // new lambda to the pages.
        CompositionLocalProvider(LocalProjectNames provides { session -> projectNames.nameOf(session, projects) }) {
        // Every route below must match the strings built by baseOf, chatRoute and the drawer, or
        // navigation to it fails.
        NavHost(nav, startDestination = "sessions") {
            composable("sessions") {
                // The sessions list fills the list slot and the single slot. Until a chat is
                // chosen, the detail slot shows a prompt to pick one.
                WorkspaceLayout(
                    shell.workspacePreference,
                    list = { SessionsPage(nav, foregroundRecovery, onMenu = { scope.launch { drawerState.open() } }) },
                    detail = { Box(Modifier.fillMaxSize(), Alignment.Center) { Text(l10n("选择一个会话", "Pick a session"), color = MaterialTheme.colorScheme.onSurfaceVariant) } },
                    single = { SessionsPage(nav, foregroundRecovery, onMenu = { scope.launch { drawerState.open() } }) },
                )
            }
            // Archived and projects each get their own SessionsViewModel from their back stack
            // entry, not the list's instance.
            composable("archived") {
                val vm: SessionsViewModel = hiltViewModel()
                DisposableEffect(vm) {
                    // Registration is keyed "archived". The disposal result the block ends with
                    // runs when the page leaves composition.
                    foregroundRecovery?.register("archived") { recoverArchivedForeground(vm) }
                    ArchivedForegroundDisposable(foregroundRecovery)
                }
                ArchivedScreen(onBack = { nav.popBackStack() }, onOpen = { open(chatRoute(it)) }, vm = vm)
            }
            // Same pattern as archived, registered under "projects".
            composable("projects") {
                val vm: SessionsViewModel = hiltViewModel()
                DisposableEffect(vm) {
                    foregroundRecovery?.register("projects") { recoverProjectsForeground(vm) }
                    ProjectsForegroundDisposable(foregroundRecovery)
                }
                // The rows name their project: read the projects again when leaving the page that edits them.
                DisposableEffect(vm) { onDispose { projectNames.reload() } }
                // Chats open through open, so their routes go through the same ROUTES check as
                // pending routes.
                ProjectList(onBack = { nav.popBackStack() }, onOpen = { open(chatRoute(it)) }, vm = vm)
            }
            // q is optional and defaults to an empty string, so both "search" and "search?q=term"
            // match this route.
            composable(
                "search?q={q}",
                arguments = listOf(navArgument("q") { type = NavType.StringType; defaultValue = "" }),
            ) {
                val vm: SearchViewModel = hiltViewModel()
                DisposableEffect(vm) {
                    // Recovery here is keyed "search"; the sessions list registers under
                    // "sessions".
                    foregroundRecovery?.register("search") { recoverSearchForeground(vm) }
                    SearchForegroundDisposable(foregroundRecovery)
                }
                SearchScreen(onBack = { nav.popBackStack() }, onOpen = { open(chatRoute(it)) }, vm = vm)
            }
            // Management navigates only to targets that match a ROUTES entry exactly; any other
            // target is ignored.
            composable("management") {
                ManagementScreen(
                    onMenu = { scope.launch { drawerState.open() } },
                    onNavigate = { target -> if (target in ROUTES) nav.navigate(target) },
                )
            }
            composable("account") { AccountScreen(hiltViewModel(), onBack = { nav.popBackStack() }) }
            composable("profiles") {
                // The profile name is URI-encoded so that a name with spaces or a slash stays in a
                // single path segment.
                ProfilesScreen(onBack = { nav.popBackStack() }, onEdit = { nav.navigate("profile_edit/" + Uri.encode(it)) })
            }
            // The argument's name is defined by ProfileEditViewModel so that its saved state can
            // read the same key.
            composable("profile_edit/{${ProfileEditViewModel.PROFILE_ARG}}") { ProfileEditScreen(onBack = { nav.popBackStack() }) }
            composable("session_admin") { SessionAdminScreen(onBack = { nav.popBackStack() }) }
            composable("settings") {
                SettingsScreen(onMenu = { scope.launch { drawerState.open() } }, onNavigate = { nav.navigate(it) })
            }
            composable("language") { LanguageScreen(onBack = { nav.popBackStack() }) }
            composable("about") { AboutScreen(onBack = { nav.popBackStack() }) }
            composable("video_cache") { VideoCacheScreen(onBack = { nav.popBackStack() }) }
            composable("env") { EnvScreen(onBack = { nav.popBackStack() }) }
            composable("notifications") { NotificationsScreen(onBack = { nav.popBackStack() }) }
            composable("prompts") { PromptLibraryScreen(onBack = { nav.popBackStack() }) }
            composable("diagnostics") { DiagnosticsScreen(onBack = { nav.popBackStack() }) }
            composable("app_update") { UpdateScreen(onBack = { nav.popBackStack() }) }
            // id is required. device, profile, new and q are nullable and default to null, so a
            // route that gives only an id still matches.
            composable(
                "chat/{id}?device={device}&profile={profile}&new={new}&q={q}",
                arguments = listOf("id", "device", "profile", "new", "q").map { name ->
                    navArgument(name) { type = NavType.StringType; nullable = name != "id"; if (name != "id") defaultValue = null }
                },
            ) { entry ->
                val args = entry.arguments
                // The chat view model belongs to this back stack entry, so each chat page has its
                // own instance.
                val vm: ChatViewModel = hiltViewModel()
                DisposableEffect(vm) {
                    // Recovery is keyed "chat"; KeyedForegroundDisposable gets the same key for
                    // its disposal.
                    foregroundRecovery?.register("chat") { recoverChatForeground(vm) }
                    KeyedForegroundDisposable(foregroundRecovery, "chat")
                }
                // A missing id becomes an empty string. Only id, device and profile go into the
                // selection that the list highlights.
                val selected = ChatLaunch(args?.getString("id").orEmpty(), args?.getString("device"), args?.getString("profile"))
                // In a split window the list shows the open chat as selected, and the chat appears
                // beside it.
                WorkspaceLayout(shell.workspacePreference, list = {
                    SessionsPage(nav, foregroundRecovery, onMenu = { scope.launch { drawerState.open() } }, selected = selected)
                }, detail = {
                ChatScreen(
                    chatId = args?.getString("id").orEmpty(),
                    profile = args?.getString("profile").orEmpty(),
                    isNewChat = args?.getString("new") == "1",
                    vm = vm,
                    onBack = { nav.popBackStack() },
                    isActive = true,
                    deviceId = args?.getString("device"),
                    initialQuery = args?.getString("q"),
                    onNewChat = { open(chatRoute(it)) },
                )
                })
            }
            // toolsRoutes adds its destinations to this same graph, with the shared recovery
            // coordinator and drawer opener.
            toolsRoutes(nav, foregroundRecovery, onMenu = { scope.launch { drawerState.open() } })
        }
        }
    }
}

/** The sessions list with its foreground recovery; [selected] is the chat open beside it in a split window. */
@Composable
private fun SessionsPage(nav: NavController, foregroundRecovery: ForegroundRecoveryCoordinator?, onMenu: () -> Unit, selected: ChatLaunch? = null) {
    // This view model comes from whatever back stack entry hosts this list: the sessions route or
    // a chat route.
    val vm: SessionsViewModel = hiltViewModel()
    DisposableEffect(vm) {
        // Registration uses the "sessions" key, and ForegroundUnregister is the disposal result
        // for that registration.
        foregroundRecovery?.register("sessions") { recoverSessionsForeground(vm) }
        ForegroundUnregister(foregroundRecovery)
    }
    // Search, archived, projects and route links push onto the stack. Only opening a chat pops
    // back to sessions first.
    SessionsScreen(
        onMenu = onMenu,
        // Beside the list, a chat opened from it takes the place of the one shown.
        onOpen = { nav.navigate(chatRoute(it)) { popUpTo("sessions") } },
        onSearch = { nav.navigate("search") },
        onArchived = { nav.navigate("archived") },
        onProjects = { nav.navigate("projects") },
        vm = vm,
        onOpenRoute = { nav.navigate(it) },
        selected = selected,
    )
}

/** The chat route of [launch]: the notification route's form, plus the new-chat flag and the first query. */
fun chatRoute(launch: ChatLaunch): String {
    // The base comes from the notification route builder, so chats opened from a notification or
    // from the app use the same path.
    val base = notificationChatRoute(launch.sessionId, launch.profile, launch.deviceId)
    // Extras are added only when needed: "new=1" for a new chat, and the first query encoded the
    // same way as notification values.
    val extra = buildList {
        if (launch.isNew) add("new=1")
        launch.initialQuery?.let { add("q=" + encodeNotificationRouteValue(it)) }
    }
    // With no extras, the route is exactly the notification form.
    if (extra.isEmpty()) return base
    // The separator depends on the base: with no '?', the extras begin a query, as in
    // base?new=1&q=…; otherwise they are appended with '&'.
    return base + (if ('?' in base) "&" else "?") + extra.joinToString("&")
}

/** The page a route opens: its text before any argument or query. */
private fun baseOf(route: String): String = route.substringBefore('?').substringBefore('/')

/**
 * Only sessions, search and models get their own startup destination. Any other base, such as
 * "chat" or "settings", maps to Static.
 */
private fun destinationOf(route: String): StartupDestination = when (baseOf(route)) {
    "sessions" -> StartupDestination.Sessions
    "search" -> StartupDestination.Search
    "models" -> StartupDestination.Models
    else -> StartupDestination.Static
}
