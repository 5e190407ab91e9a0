/*
 * Lists the cron jobs held in CronViewModel's state, each row showing its schedule summary and
 * buttons for pause or resume, run now and delete. Data flows from the view model's state into the
 * list. Each tap goes back out either as an action on the view model, carrying the job's id and
 * display name, or as a navigation callback to a job's page or the editor. The list loads whenever
 * the page enters composition, and each feedback message is shown once in a snackbar and then
 * cleared.
 */
package com.elderex.client.ui.cron

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.ui.components.ErrorState
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.components.LoadingState
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.l10n

/**
 * The cron jobs of the active profile, each with its pause/resume, run and delete actions; a row
 * opens the job's page and the add button the editor.
 */
@Composable
fun CronScreen(onMenu: () -> Unit, onOpen: (String) -> Unit, onCreate: () -> Unit, vm: CronViewModel = hiltViewModel()) {
    val state by vm.state.collectAsStateWithLifecycle()
    val snack = remember { SnackbarHostState() }
    // Resolved from the state's two-language text when drawn, so a pending message follows a
    // language change. The resolved string keys the snackbar effect below.
    val msg = state.message?.resolve(LocalAppLanguage.current)
    // The page's composition starts again on coming back from the editor or a job's page, and the
    // list is read again to show what changed there.
    LaunchedEffect(Unit) { vm.load() }
    // The message is cleared only after the snackbar is dismissed. The key returning to null lets
    // an identical message show again later.
    LaunchedEffect(msg) { msg?.let { snack.showSnackbar(it); vm.clearMessage() } }
    Scaffold(
        topBar = {
            HermesTopBar(
                title = l10n("定时任务", "Cron jobs"),
                navigationIcon = { IconButton(onMenu) { Icon(Icons.Default.Menu, l10n("菜单", "Menu")) } },
                actions = { IconButton(onCreate) { Icon(Icons.Default.Add, l10n("新建定时任务", "New cron job")) } },
            )
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            val error = state.error
            when {
                // An error replaces the whole list, even one already shown, and retry loads it
                // again.
                error != null -> ErrorState(error, onRetry = { vm.load() })
                // The spinner shows only when nothing is listed yet, so a reload while jobs are
                // shown keeps them on screen.
                state.loading && state.jobs.isEmpty() -> LoadingState()
                // Reached when no load is running and there are no jobs and no error.
                state.jobs.isEmpty() -> Text(
                    l10n("还没有定时任务", "No cron jobs yet"),
                    Modifier.padding(24.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                else -> LazyColumn {
                    // Rows are keyed by job id so each row keeps its place across reloads. The ids
                    // must be unique, because LazyColumn rejects duplicate keys.
                    items(state.jobs, key = { it.id }) { job ->
                        val name = cronDisplayName(job.name, job.prompt, job.id)
                        // The summary always starts with the schedule, followed by Paused and
                        // Running when they apply, e.g. Every Mon, Fri at 08:30 · Paused. Only
                        // this item is clickable, so the buttons below act without opening the
                        // page.
                        ListItem(
                            headlineContent = { Text(name) },
                            supportingContent = {
                                Text(
                                    listOfNotNull(
                                        describe(scheduleOf(job.schedule), LocalAppLanguage.current),
                                        if (job.enabled) null else l10n("已暂停", "Paused"),
                                        if (job.isRunning) l10n("运行中", "Running") else null,
                                    ).joinToString(" · "),
                                )
                            },
                            modifier = Modifier.clickable { onOpen(job.id) },
                        )
                        // The buttons sit in their own row under the item, outside its click area.
                        Row(Modifier.padding(start = 8.dp)) {
                            // The enabled flag picks Pause or Resume, so only the opposite of the
                            // current state is offered.
                            if (job.enabled) {
                                // Each action carries the id together with the display name
                                // computed for this row.
                                TextButton({ vm.runAction(job.id, name, CronAction.PAUSE) }) { Text(l10n("暂停", "Pause")) }
                            } else {
                                TextButton({ vm.runAction(job.id, name, CronAction.RESUME) }) { Text(l10n("恢复", "Resume")) }
                            }
                            // Run now here is always enabled, because the list state carries no
                            // triggering flag.
                            TextButton({ vm.runAction(job.id, name, CronAction.RUN) }) { Text(l10n("立即运行", "Run now")) }
                            // Delete goes through the same runAction path as the other buttons,
                            // and its feedback comes back through the state's message.
                            TextButton({ vm.runAction(job.id, name, CronAction.DELETE) }) { Text(l10n("删除", "Delete")) }
                        }
                        // One divider follows each job's buttons, including the last job's.
                        HorizontalDivider()
                    }
                }
            }
        }
    }
}
