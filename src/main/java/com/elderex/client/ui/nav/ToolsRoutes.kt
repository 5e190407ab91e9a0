package com.elderex.client.ui.nav

import androidx.compose.runtime.DisposableEffect
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.elderex.client.ui.cron.CronDetailScreen
import com.elderex.client.ui.cron.CronEditScreen
import com.elderex.client.ui.cron.CronScreen
import com.elderex.client.ui.models.ModelsScreen
import com.elderex.client.ui.models.ModelsViewModel
import com.elderex.client.ui.startup.ForegroundRecoveryCoordinator
import com.elderex.client.ui.tools.ToolsScreen

/**
 * The models page (its foreground recovery registered while it shows) and the gateway's tools pages: the cron
 * list, a job's page (`cron/{jobId}`, the health strip's target), the editor (`cron_edit`, a blank job id creates
 * one) and Agents & tools.
 */
internal fun NavGraphBuilder.toolsRoutes(nav: NavController, foregroundRecovery: ForegroundRecoveryCoordinator?, onMenu: () -> Unit) {
    composable("models") {
        val vm: ModelsViewModel = hiltViewModel()
        DisposableEffect(vm) {
            foregroundRecovery?.register("models") { recoverModelsForeground(vm) }
            ModelsForegroundDisposable(foregroundRecovery)
        }
        ModelsScreen(onMenu = onMenu, vm = vm)
    }
    composable("cron") {
        CronScreen(onMenu = onMenu, onOpen = { nav.navigate("cron/$it") }, onCreate = { nav.navigate("cron_edit") })
    }
    composable("cron/{jobId}") { entry ->
        CronDetailScreen(
            jobId = entry.arguments?.getString("jobId").orEmpty(),
            onBack = { nav.popBackStack() },
            onEdit = { nav.navigate("cron_edit?jobId=$it") },
        )
    }
    composable("cron_edit?jobId={jobId}", listOf(navArgument("jobId") { defaultValue = "" })) { entry ->
        CronEditScreen(jobId = entry.arguments?.getString("jobId").orEmpty(), onDone = { nav.popBackStack() })
    }
    composable("agents_tools") { ToolsScreen(onBack = { nav.popBackStack() }) }
}
