/*
 * Renders a one-line error strip for a MergedHealth value, or nothing while its total is zero. The
 * message is picked in order: the reason of a sole standalone job, then a channel outage when it
 * is the only item counted, otherwise a count of items. A tap calls onOpen with the sole job's
 * route when there is one, and with CRON_LIST_ROUTE in every other case.
 */
package com.elderex.client.ui.activity

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.elderex.client.ui.localization.l10n

/**
 * The alert strip above the session list: one line over the merged cron and channel health,
 * nothing while all is well. A lone job opens its own page; anything more opens the cron list.
 */
@Composable
fun HealthStrip(health: MergedHealth, onOpen: (String) -> Unit, modifier: Modifier = Modifier) {
    // The early return emits no composable, so the strip takes no space at all.
    if (health.total == 0) return
    val sole = health.soleStandaloneJob
    val channel = health.channels.firstOrNull()
    val text = when {
        // The job case wins even when channels is not empty. The inner when has no else, so a new
        // CronAlertReason value needs its own message here before this compiles.
        sole != null -> when (sole.reason) {
            CronAlertReason.FAILED -> l10n("定时任务“${sole.name}”运行失败", "Cron job “${sole.name}” failed")
            CronAlertReason.UNDELIVERED -> l10n("定时任务“${sole.name}”的结果未送达", "Cron job “${sole.name}” was not delivered")
            CronAlertReason.OVERDUE -> l10n("定时任务“${sole.name}”已逾期", "Cron job “${sole.name}” is overdue")
        }
        // A channel message appears only when the channel is the single item counted. For example,
        // a total of 3 with one channel falls through to the else branch and reads "3 need
        // attention".
        channel != null && health.total == 1 ->
            l10n("${channel.name} 已断开，影响 ${channel.affectedJobs} 个任务", "${channel.name} is down, ${channel.affectedJobs} jobs affected")
        else -> l10n("${health.total} 项需要处理", "${health.total} need attention")
    }
    // A single channel outage has no route of its own, so it opens the cron list like the count
    // case.
    Surface(
        color = MaterialTheme.colorScheme.errorContainer,
        modifier = modifier.fillMaxWidth().testTag("health-strip").clickable { onOpen(sole?.route ?: CRON_LIST_ROUTE) },
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The description is null, so the Text alone carries the meaning for accessibility.
            Icon(Icons.Rounded.Warning, contentDescription = null, tint = MaterialTheme.colorScheme.onErrorContainer)
            Spacer(Modifier.width(12.dp))
            Text(text, color = MaterialTheme.colorScheme.onErrorContainer, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** The cron list, where several alerts are looked at together. */
internal const val CRON_LIST_ROUTE = "cron"
