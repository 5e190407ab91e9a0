/*
 * Renders the form for creating or editing a scheduled prompt: a name, a schedule built from
 * periods instead of raw cron, a delivery target and the prompt text, all read from
 * CronEditViewModel state. Each edit goes up through a view-model setter and comes back as new
 * state, so the composables here keep only small local UI flags such as open menus and dialogs.
 * ScheduleBuilder picks one of the pickers below for the current Schedule subtype and shows a
 * summary with the next run. Effects load the job and the targets on entry, leave once the save
 * succeeds, and show each message once in a snackbar.
 */
package com.elderex.client.ui.cron

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.data.network.CronDeliveryTargetDto
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.l10n
import java.time.Instant
import java.time.ZoneId

/** Create or edit a cron job. */
@Composable
fun CronEditScreen(jobId: String, onDone: () -> Unit, vm: CronEditViewModel = hiltViewModel()) {
    val state by vm.state.collectAsStateWithLifecycle()
    val lang = LocalAppLanguage.current
    // The message is turned into text for the current language, and that text is the key of the
    // snackbar effect below, so a different text restarts it.
    val msg = state.message?.resolve(lang)
    val snack = remember { SnackbarHostState() }

    // Keyed only by jobId, so a language change later does not reload; lang is the value captured
    // when the effect first ran.
    LaunchedEffect(jobId) { vm.load(jobId, lang) }
    LaunchedEffect(Unit) { vm.loadTargets() }
    // This also runs on first composition while saved is false, which does nothing; onDone fires
    // once saved turns true.
    LaunchedEffect(state.saved) { if (state.saved) onDone() }
    // showSnackbar suspends until the snackbar is gone, and only then is the message cleared, so
    // the same text set again later moves the key from null to text and shows again.
    LaunchedEffect(msg) { msg?.let { snack.showSnackbar(it); vm.clearMessage() } }

    Scaffold(
        topBar = {
            HermesTopBar(
                title = if (state.isNew) l10n("新建定时任务", "New cron job") else l10n("编辑定时任务", "Edit cron job"),
                navigationIcon = { IconButton(onClick = onDone) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null) } },
            )
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        ) {
            OutlinedTextField(
                value = state.name,
                onValueChange = vm::setName,
                label = { Text(l10n("任务名称（可选）", "Name (optional)")) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(8.dp))

            val schedule = state.schedule
            // The time is taken again only when the schedule changes, so the next-run preview is
            // measured from the last edit and does not update while the screen sits idle.
            val nowMs = remember(schedule) { System.currentTimeMillis() }
            ScheduleBuilder(schedule, vm::setSchedule, nowMs)

            DeliveryPicker(state.targets, state.deliver, vm::setDeliver)

            OutlinedTextField(
                value = state.prompt,
                onValueChange = vm::setPrompt,
                label = { Text(l10n("提示词", "Prompt")) },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                minLines = 5,
            )

            // Saving needs a prompt and, for an advanced schedule, a valid cron expression.
            val canSave = state.prompt.isNotBlank() &&
                (schedule !is Schedule.Advanced || isValidCron(schedule.expr))
            // The outcome of save comes back through state: saved closes the screen through the
            // effect above, and a message shows in the snackbar.
            Button(
                onClick = { vm.save() },
                modifier = Modifier.padding(top = 16.dp),
                enabled = canSave,
            ) { Text(if (state.isNew) l10n("创建", "Create") else l10n("保存", "Save")) }
        }
    }
}

/**
 * Visual schedule builder: the user picks value + period, never raw cron.
 * Periods: Hourly / Daily / Weekly / Monthly + an Advanced escape hatch. A live plain-language
 * summary plus the next run time are shown below. [schedule] is the in-progress value;
 * switching the period coerces a sensible default.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScheduleBuilder(schedule: Schedule, onChange: (Schedule) -> Unit, nowMs: Long) {
    val primary = MaterialTheme.colorScheme.primary
    val periods = listOf(
        l10n("每小时", "Hourly"), l10n("每天", "Daily"), l10n("每周", "Weekly"),
        l10n("每月", "Monthly"), l10n("高级", "Advanced"),
    )
    // These positions must follow the order of the periods list, because the same index selects
    // the segment and picks the branch in onClick.
    val index = when (schedule) { is Schedule.Hourly -> 0; is Schedule.Daily -> 1; is Schedule.Weekly -> 2; is Schedule.Monthly -> 3; is Schedule.Advanced -> 4 }
    // Reasonable defaults to coerce to when switching period.
    val (defH, defM) = when (schedule) {
        is Schedule.Daily -> schedule.hour to schedule.minute
        is Schedule.Weekly -> schedule.hour to schedule.minute
        is Schedule.Monthly -> schedule.hour to schedule.minute
        is Schedule.Hourly -> 9 to schedule.minute
        is Schedule.Advanced -> 9 to 0
    }

    Column(Modifier.fillMaxWidth()) {
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
            periods.forEachIndexed { i, label ->
                SegmentedButton(
                    selected = index == i,
                    onClick = {
                        onChange(
                            when (i) {
                                // Hourly has no hour, so moving away from it uses 9 as the hour:
                                // Daily 14:30 becomes Hourly(30), and switching back to Daily
                                // gives 09:30.
                                0 -> Schedule.Hourly(defM.coerceIn(0, 59))
                                1 -> Schedule.Daily(defH, defM)
                                // Weekly starts again from Monday alone and Monthly from day 1,
                                // and the time carries over; the Advanced branch seeds its text
                                // with toCron of the current schedule instead of a fixed default.
                                2 -> Schedule.Weekly(setOf(Weekday.MON), defH, defM)
                                3 -> Schedule.Monthly(1, defH, defM)
                                else -> Schedule.Advanced(toCron(schedule))
                            },
                        )
                    },
                    shape = SegmentedButtonDefaults.itemShape(i, periods.size),
                    colors = SegmentedButtonDefaults.colors(activeContainerColor = primary, activeContentColor = MaterialTheme.colorScheme.onPrimary),
                ) { Text(label, maxLines = 1) }
            }
        }

        Spacer(Modifier.height(12.dp))
        // Each branch edits through copy, so changing one part, such as the days, keeps the time
        // and the other fields.
        when (schedule) {
            is Schedule.Hourly -> MinutePicker(schedule.minute) { onChange(schedule.copy(minute = it)) }
            is Schedule.Daily -> TimeRow(schedule.hour, schedule.minute) { h, m -> onChange(schedule.copy(hour = h, minute = m)) }
            is Schedule.Weekly -> {
                WeekdayChips(schedule.days) { onChange(schedule.copy(days = it)) }
                Spacer(Modifier.height(8.dp))
                TimeRow(schedule.hour, schedule.minute) { h, m -> onChange(schedule.copy(hour = h, minute = m)) }
            }
            is Schedule.Monthly -> {
                DayOfMonthPicker(schedule.dayOfMonth) { onChange(schedule.copy(dayOfMonth = it)) }
                Spacer(Modifier.height(8.dp))
                TimeRow(schedule.hour, schedule.minute) { h, m -> onChange(schedule.copy(hour = h, minute = m)) }
            }
            is Schedule.Advanced -> {
                // Any typed text is stored, even invalid text; validity only controls the error
                // styling here and canSave on the screen.
                val valid = isValidCron(schedule.expr)
                OutlinedTextField(
                    value = schedule.expr,
                    onValueChange = { onChange(Schedule.Advanced(it)) },
                    label = { Text(l10n("cron 表达式", "Cron expression")) },
                    singleLine = true,
                    isError = schedule.expr.isNotBlank() && !valid,
                    modifier = Modifier.fillMaxWidth(),
                )
                // A blank expression shows the field legend instead of the error, so an empty
                // field is not shown in red.
                Text(
                    if (schedule.expr.isNotBlank() && !valid) {
                        l10n("不是有效的 5 段 cron 表达式", "Not a valid 5-field cron expression")
                    } else {
                        l10n("分 时 日 月 星期", "min hour day month weekday")
                    },
                    color = if (schedule.expr.isNotBlank() && !valid) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        Spacer(Modifier.height(8.dp))
        // When nextRun returns null, only the description is shown; otherwise the time is given in
        // the device's default time zone.
        val next = nextRun(schedule, nowMs)
        val nextText = next?.let {
            l10n(" · 下次：", " · Next: ") + cronTimeText(Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()), LocalAppLanguage.current)
        }.orEmpty()
        Text(
            describe(schedule, LocalAppLanguage.current) + nextText,
            color = primary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Read-only dropdown that offers all 60 minutes, shown as ":05", and closes once one is picked.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MinutePicker(minute: Int, onPick: (Int) -> Unit) {
    var open by remember { mutableStateOf(false) }
    // The anchor type PrimaryNotEditable lets a tap on the read-only field open the menu, and
    // onExpandedChange keeps the local open flag in step.
    ExposedDropdownMenuBox(open, { open = it }, Modifier.fillMaxWidth()) {
        OutlinedTextField(
            value = ":%02d".format(minute), onValueChange = {}, readOnly = true,
            label = { Text(l10n("每小时第几分", "Minute past the hour")) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(open) },
            modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true).fillMaxWidth(),
        )
        ExposedDropdownMenu(open, { open = false }) {
            (0..59).forEach { m -> DropdownMenuItem(text = { Text(":%02d".format(m)) }, onClick = { onPick(m); open = false }) }
        }
    }
}

/**
 * Only days 1 to 28 are offered, and every month has at least 28 days, so the chosen day happens
 * in each month.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DayOfMonthPicker(day: Int, onPick: (Int) -> Unit) {
    var open by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(open, { open = it }, Modifier.fillMaxWidth()) {
        OutlinedTextField(
            value = day.toString(), onValueChange = {}, readOnly = true,
            label = { Text(l10n("几号（1-28，稳定）", "Day of month (1-28)")) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(open) },
            modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true).fillMaxWidth(),
        )
        ExposedDropdownMenu(open, { open = false }) {
            (1..28).forEach { d -> DropdownMenuItem(text = { Text("$d") }, onClick = { onPick(d); open = false }) }
        }
    }
}

/** Multi-select weekday chips. Keeps at least one day selected. */
@Composable
private fun WeekdayChips(days: Set<Weekday>, onChange: (Set<Weekday>) -> Unit) {
    // Chips follow Weekday.entries order, and the row scrolls sideways when seven chips do not
    // fit.
    val primary = MaterialTheme.colorScheme.primary
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Weekday.entries.forEach { d ->
            val selected = d in days
            // Unselecting the only selected day gives an empty set, which is dropped, so that chip
            // stays selected.
            FilterChip(
                selected = selected,
                onClick = {
                    val next = if (selected) days - d else days + d
                    if (next.isNotEmpty()) onChange(next)
                },
                label = { Text(short(d, LocalAppLanguage.current)) },
                colors = FilterChipDefaults.filterChipColors(selectedContainerColor = primary, selectedLabelColor = MaterialTheme.colorScheme.onPrimary),
            )
        }
    }
}

/**
 * Shows the time as HH:mm on a button; a 24-hour TimePicker dialog changes it, and the value is
 * passed on only on OK, while Cancel or dismissing the dialog discards it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TimeRow(hour: Int, minute: Int, onPick: (Int, Int) -> Unit) {
    val primary = MaterialTheme.colorScheme.primary
    var show by remember { mutableStateOf(false) }
    OutlinedButton(onClick = { show = true }, colors = ButtonDefaults.outlinedButtonColors(contentColor = primary)) {
        Text(l10n("时间 ", "At ") + "%02d:%02d".format(hour, minute))
    }
    if (show) {
        // The picker state is remembered inside the show branch, so each opening starts again from
        // the current hour and minute.
        val tp = rememberTimePickerState(initialHour = hour, initialMinute = minute, is24Hour = true)
        AlertDialog(
            onDismissRequest = { show = false },
            confirmButton = { TextButton(onClick = { onPick(tp.hour, tp.minute); show = false }) { Text(l10n("确定", "OK")) } },
            dismissButton = { TextButton(onClick = { show = false }) { Text(l10n("取消", "Cancel")) } },
            text = { TimePicker(state = tp) },
        )
    }
}

/**
 * Offers one chip for local save-and-push plus one per channel target; selecting local sends null
 * instead of an id.
 */
@Composable
@OptIn(ExperimentalLayoutApi::class)
private fun DeliveryPicker(targets: List<CronDeliveryTargetDto>, selected: String?, onSelect: (String?) -> Unit) {
    Column(Modifier.padding(top = 4.dp)) {
        Text(
            l10n("结果投递到", "Deliver the result to"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        FlowRow(
            Modifier.padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // "Local" = save + push only (no channel). A null deliver sends this.
            FilterChip(selected = selected.isNullOrBlank() || selected == "local", onClick = { onSelect(null) },
                label = { Text(l10n("仅本机保存与推送", "Save & push only")) })
            targets.filter { it.id != "local" }.forEach { t ->
                FilterChip(
                    selected = selected == t.id,
                    onClick = { onSelect(t.id) },
                    enabled = t.homeTargetSet,
                    label = { Text(t.name ?: t.id) },
                )
            }
        }
        // The hint appears whenever any target lacks a home target, which explains the disabled
        // chips.
        if (targets.any { !it.homeTargetSet }) {
            Text(
                l10n("灰掉的渠道还没设默认投递落点，要先在目标聊天里用 /sethome 设置。",
                    "Greyed-out channels have no delivery target yet; set one with /sethome in the destination chat."),
                modifier = Modifier.padding(top = 6.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
