package com.elderex.client.ui.nav

import androidx.compose.material3.ModalDrawerSheet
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
import com.elderex.client.notifications.encodeNotificationRouteValue
import com.elderex.client.notifications.notificationChatRoute
import com.elderex.client.ui.chat.ChatLaunch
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
import com.elderex.client.ui.startup.StartupDestination
import kotlinx.coroutines.launch

/** The routes whose screens are in the program; a pending route to any other waits. */
private val ROUTES = listOf("management", "session_admin", "settings", "language", "about", "video_cache", "env", "notifications", "prompts", "diagnostics")

/**
 * The navigation host: a drawer over the registered pages, the pending route handed over by
 * MainActivity (share, notification, update service), and the active page reported to startup.
 */
@Composable
fun HermesNav(pendingRoute: MutableState<String?>, onDestinationChanged: (StartupDestination) -> Unit) {
    val nav = rememberNavController()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    DisposableEffect(nav) {
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            onDestinationChanged(destinationOf(destination.route.orEmpty()))
        }
        nav.addOnDestinationChangedListener(listener)
        DestinationListenerRemoval(nav, listener)
    }
    val route = pendingRoute.value
    LaunchedEffect(route) {
        if (route != null && baseOf(route) in ROUTES) {
            nav.navigate(route)
            pendingRoute.value = null
        }
    }
    val current by nav.currentBackStackEntryAsState()
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                NavigationDrawerItem(
                    label = { Text(l10n("管理", "Management")) },
                    selected = current?.destination?.route == "management",
                    onClick = { scope.launch { closeDrawer(drawerState) } },
                )
            }
        },
    ) {
        NavHost(nav, startDestination = "management") {
            composable("management") {
                ManagementScreen(
                    onMenu = { scope.launch { drawerState.open() } },
                    onNavigate = { target -> if (target in ROUTES) nav.navigate(target) },
                )
            }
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
        }
    }
}

/** The chat route of [launch]: the notification route's form, plus the new-chat flag and the first query. */
fun chatRoute(launch: ChatLaunch): String {
    val base = notificationChatRoute(launch.sessionId, launch.profile, launch.deviceId)
    val extra = buildList {
        if (launch.isNew) add("new=1")
        launch.initialQuery?.let { add("q=" + encodeNotificationRouteValue(it)) }
    }
    if (extra.isEmpty()) return base
    return base + (if ('?' in base) "&" else "?") + extra.joinToString("&")
}

/** The page a route opens: its text before any argument or query. */
private fun baseOf(route: String): String = route.substringBefore('?').substringBefore('/')

private fun destinationOf(route: String): StartupDestination = when (baseOf(route)) {
    "sessions" -> StartupDestination.Sessions
    "search" -> StartupDestination.Search
    "models" -> StartupDestination.Models
    else -> StartupDestination.Static
}
