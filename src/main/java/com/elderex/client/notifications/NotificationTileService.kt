/*
 * Drives a quick-settings tile that both shows and flips the notification master switch. While the
 * shade shows the tile, one coroutine combines the switch, the monitoring strategy and the number
 * of sessions with active work, and re-renders the tile on every change. A tap inverts the stored
 * switch. All work runs in one main-thread scope that is cancelled when the service is destroyed.
 */
package com.elderex.client.notifications

import android.os.Build
import android.service.quicksettings.Tile
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.NotificationMonitoringStrategy
import com.elderex.client.data.repository.NotificationMonitoringStrategyStore
import com.elderex.client.data.repository.NotificationSettings
import com.elderex.client.ui.localization.AppLanguageProvider
import com.elderex.client.ui.localization.localized
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** Quick-settings tile that turns notification monitoring on and off. */
@AndroidEntryPoint
class NotificationTileService : Hilt_NotificationTileService() {
    @Inject lateinit var settings: NotificationSettings
    @Inject lateinit var strategies: NotificationMonitoringStrategyStore
    @Inject lateinit var runtimes: SessionRuntimeStore
    @Inject lateinit var languages: AppLanguageProvider

    /**
     * SupervisorJob keeps one failed launch from cancelling the other coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var listening: Job? = null

    /** While the shade shows the tile, it follows the switch, the strategy and the active runs. */
    override fun onStartListening() {
        super.onStartListening()
        // Cancelling first keeps a repeated start from leaving two collectors rendering at once.
        listening?.cancel()
        listening = scope.launch {
            // render is the combine transform, so the empty collect only keeps the flow running; a
            // change in any of the three inputs renders again.
            combine(
                settings.enabled,
                strategies.strategy,
                runtimes.runtimes.map { all -> all.values.count { it.hasActiveWork } },
                ::render,
            ).collect {}
        }
    }

    override fun onStopListening() {
        listening?.cancel()
        super.onStopListening()
    }

    /** The master switch is what the tile toggles: the coordinator starts or stops the monitoring from it. */
    override fun onClick() {
        super.onClick()
        // The flip is computed from the stored value inside update, so two quick taps turn it off
        // and on again rather than both setting the same value.
        scope.launch { settings.update { it.copy(enabled = !it.enabled) } }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun render(enabled: Boolean, strategy: NotificationMonitoringStrategy, activeRuns: Int) {
        // qsTile may be null outside the listening window, in which case nothing is drawn.
        val tile = qsTile ?: return
        val language = languages.current
        tile.state = if (enabled) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        tile.label = language.localized("运行通知", "Run notifications")
        // Order sets precedence: off wins over everything, then running work. For example, enabled
        // with 2 active runs shows "2 running" whatever the strategy.
        val status = when {
            !enabled -> language.localized("已关闭", "Off")
            activeRuns > 0 -> language.localized("$activeRuns 个运行中", "$activeRuns running")
            strategy == NotificationMonitoringStrategy.CONNECTION -> language.localized("保持连接", "Live connection")
            else -> language.localized("定期检查", "Checks periodically")
        }
        // Tile.subtitle exists only from API 29, so older devices show the label alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) tile.subtitle = status
        tile.contentDescription = "${tile.label}: $status"
        // No change set above appears until updateTile is called.
        tile.updateTile()
    }
}
