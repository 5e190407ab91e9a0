/*
 * Draws one cron job's page from the state of CronDetailViewModel: the schedule in words, a status
 * line, the prompt, the action buttons and the list of runs. Data flows one way. The view model's
 * state is collected here, and every button sends an action back to the view model, whose new
 * state redraws the page. Three effects tie the screen to that state: loading keyed on the job id,
 * leaving the page once the state reports the job deleted, and showing each feedback message in a
 * snackbar before clearing it.
 */
package com.elderex.client.ui.cron

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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

/** One cron job (the health strip's and the list's target): its schedule, last run, runs and actions. */
@Composable
fun CronDetailScreen(jobId: String, onBack: () -> Unit, onEdit: (String) -> Unit, vm: CronDetailViewModel = hiltViewModel()) {
    // Collected with the lifecycle, so updates pause while the screen is not at least started and
    // resume with the latest state.
    val state by vm.state.collectAsStateWithLifecycle()
    val language = LocalAppLanguage.current
    val snack = remember { SnackbarHostState() }
    // The state keeps the message as two-language text, and it is resolved here when drawn, so a
    // pending message follows a language change. The resolved string is also the key of the
    // snackbar effect.
    val msg = state.message?.resolve(language)
    // Reloaded on every visit, so an edit made in the editor shows on return.
    LaunchedEffect(jobId) { vm.load(jobId) }
    // Keyed on the flag, so it runs again only when deleted changes. A true value pops the page
    // and a false one does nothing.
    LaunchedEffect(state.deleted) { if (state.deleted) onBack() }
    // showSnackbar suspends until the bar is dismissed, and only then is the message cleared.
    // Clearing turns the key back to null, so the same text arriving again still shows. A
    // different message arriving mid-display restarts the effect and cancels the old bar.
    LaunchedEffect(msg) { msg?.let { snack.showSnackbar(it); vm.clearMessage() } }
    val job = state.job
    Scaffold(
        topBar = {
            HermesTopBar(
                title = job?.let { cronDisplayName(it.name, it.prompt, it.id) } ?: l10n("定时任务", "Cron job"),
                navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, l10n("返回", "Back")) } },
            )
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            val error = state.error
            when {
                // The error is checked first, so a failure replaces the page even when a job is
                // already loaded. Retry loads the same id again.
                error != null -> ErrorState(error, onRetry = { vm.load(jobId) })
                // No job and no error means the load is still under way.
                job == null -> LoadingState()
                else -> Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                    // The stored expression goes through scheduleOf, so a builder form reads in
                    // words (0 9 * * * becomes Every day at 09:00). Any other expression shows as
                    // Cron: followed by its text.
                    Text(describe(scheduleOf(job.schedule), language), style = MaterialTheme.typography.titleMedium)
                    // Only the parts that apply are joined with a middle dot, e.g. a disabled job
                    // with status ok delivering to mail reads Paused · ok · Delivers to mail. A
                    // deliver value of local is left out, and with no parts the line is empty.
                    Text(
                        listOfNotNull(
                            if (job.enabled) null else l10n("已暂停", "Paused"),
                            if (job.isRunning) l10n("运行中", "Running") else null,
                            job.lastRunAt?.let { l10n("上次运行：", "Last run: ") + it },
                            job.lastStatus,
                            job.deliver?.takeIf { it != "local" }?.let { l10n("投递到 ", "Delivers to ") + it },
                        ).joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Drawn only when lastError is set, in the theme's error colour.
                    job.lastError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                    Text(job.prompt.orEmpty(), Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.bodyMedium)
                    Row {
                        // The enabled flag picks exactly one of Pause and Resume, so the button
                        // always offers the opposite of the current state.
                        if (job.enabled) {
                            TextButton({ vm.runAction(CronAction.PAUSE) }) { Text(l10n("暂停", "Pause")) }
                        } else {
                            TextButton({ vm.runAction(CronAction.RESUME) }) { Text(l10n("恢复", "Resume")) }
                        }
                        // Disabled while the state's triggering flag is set, so a second tap
                        // cannot send another run while the view model reports one in progress.
                        TextButton({ vm.runAction(CronAction.RUN) }, enabled = !state.triggering) { Text(l10n("立即运行", "Run now")) }
                        // Edit goes to the caller's navigation, not the view model, so this page
                        // changes only when it is composed again and reloads.
                        TextButton({ onEdit(job.id) }) { Text(l10n("编辑", "Edit")) }
                        // No navigation happens here. The page closes through the deleted effect
                        // once the view model sets that flag.
                        TextButton({ vm.runAction(CronAction.DELETE) }) { Text(l10n("删除", "Delete")) }
                    }
                    HorizontalDivider()
                    Text(l10n("运行记录", "Runs"), Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleSmall)
                    // The placeholder shows only for an empty list, and the loop below then draws
                    // nothing.
                    if (state.runs.isEmpty()) {
                        Text(l10n("还没有运行记录", "No runs yet"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // Runs are drawn in the order the state holds them, inside the scrolling
                    // column rather than a lazy list, so all of them are composed at once.
                    state.runs.forEach { run ->
                        Column(Modifier.padding(vertical = 6.dp)) {
                            // Start time and status are joined like the status line, with either
                            // one omitted when null. The output follows underneath when present.
                            Text(listOfNotNull(run.startedAt, run.status).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                            run.output?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                        }
                    }
                }
            }
        }
    }
}
