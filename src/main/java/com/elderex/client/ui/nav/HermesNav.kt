package com.elderex.client.ui.nav

import android.net.Uri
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
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.elderex.client.notifications.encodeNotificationRouteValue
import com.elderex.client.ui.account.AccountDrawerHeader
import com.elderex.client.ui.account.AccountScreen
import com.elderex.client.ui.profiles.ProfileEditScreen
import com.elderex.client.ui.profiles.ProfileEditViewModel
import com.elderex.client.ui.profiles.ProfilesScreen
import com.elderex.client.notifications.notificationChatRoute
import com.elderex.client.ui.chat.ChatLaunch
import com.elderex.client.ui.localization.l10n
import com.elderex.client.ui.management.ManagementScreen
import com.elderex.client.ui.startup.StartupDestination
import kotlinx.coroutines.launch

/** The routes whose screens are in the program; a pending route to any other waits. */
private val ROUTES = listOf("management", "account", "profiles", "profile_edit", "models", "cron", "cron_edit", "agents_tools")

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
                AccountDrawerHeader { scope.launch { closeDrawer(drawerState) }; nav.navigate("account") }
                NavigationDrawerItem(
                    label = { Text(l10n("角色", "Profiles")) },
                    selected = current?.destination?.route == "profiles",
                    onClick = { scope.launch { closeDrawer(drawerState) }; nav.navigate("profiles") },
                )
                NavigationDrawerItem(
                    label = { Text(l10n("管理", "Management")) },
                    selected = current?.destination?.route == "management",
                    onClick = { scope.launch { closeDrawer(drawerState) } },
                )
                listOf("models" to l10n("模型", "Models"), "cron" to l10n("定时任务", "Cron jobs")).forEach { (target, label) ->
                    NavigationDrawerItem(
                        label = { Text(label) },
                        selected = current?.destination?.route == target,
                        onClick = { scope.launch { closeDrawer(drawerState) }; nav.navigate(target) { launchSingleTop = true } },
                    )
                }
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
            composable("account") { AccountScreen(hiltViewModel(), onBack = { nav.popBackStack() }) }
            composable("profiles") {
                ProfilesScreen(onBack = { nav.popBackStack() }, onEdit = { nav.navigate("profile_edit/" + Uri.encode(it)) })
            }
            composable("profile_edit/{${ProfileEditViewModel.PROFILE_ARG}}") { ProfileEditScreen(onBack = { nav.popBackStack() }) }
            toolsRoutes(nav, onMenu = { scope.launch { drawerState.open() } })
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
