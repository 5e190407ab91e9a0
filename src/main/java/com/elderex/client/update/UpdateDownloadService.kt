/*
 * Runs an update download as a foreground service that keeps calling the engine until the download
 * completes, fails, pauses or stops asking for a retry, while an ongoing notification shows
 * progress. onCreate enters the foreground at once, and onStartCommand starts a single worker
 * coroutine. That worker loads the app language, restores the saved record and drives engine.run,
 * with postProgress as the engine's callback. Between retries it waits for an internet-capable
 * network and then a fixed pause. finish always runs last: it removes the notification, stops the
 * service and, after a completed download, passes the version to the ready notifier.
 */
package com.elderex.client.update

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import androidx.core.app.NotificationCompat

import com.elderex.client.MainActivity
import com.elderex.client.R
import com.elderex.client.data.repository.SettingsStore
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.LanguagePreference
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.localization.resolve

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

@AndroidEntryPoint
class UpdateDownloadService : Hilt_UpdateDownloadService() {
    @Inject
    lateinit var engine: UpdateDownloadEngine

    @Inject
    lateinit var ready: UpdateReadyNotifier

    @Inject
    lateinit var settings: SettingsStore
    /**
     * Runs on the IO dispatcher so settings reads and engine work stay off the main thread;
     * onDestroy cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var work: Job? = null
    /**
     * Time of the last posted notification in milliseconds; starting at 0 lets the first unforced
     * post through.
     */
    private var lastNotifiedAt = 0L
    /**
     * The worker replaces this with the stored app language, so notifications posted before that
     * use the system language.
     */
    private var language: AppLanguage = LanguagePreference.SYSTEM.resolve()

    override fun onCreate() {
        super.onCreate()
        // Runs once per service instance, before any start command; a null record here gives the
        // "Preparing the update" title.
        startForeground(
            NOTIFICATION_ID,
            progressNotification(engine.record.value, LanguagePreference.SYSTEM.resolve())
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A repeated start while the worker is running returns without launching a second loop.
        if (work?.isActive == true) return START_STICKY
        work = scope.launch {
            language = settings.appLanguage.first()
            // With no restorable download the service tears itself down at once; NonCancellable
            // lets finish complete even if the scope is cancelled meanwhile.
            val loaded = engine.restore() ?: run {
                withContext(NonCancellable) { finish() }
                return@launch
            }
            // Forcing skips the one-second throttle so the restored state shows immediately.
            postProgress(loaded, force = true)
            try {
                while (isActive) {
                    // Any status other than COMPLETE, FAILED or PAUSED runs the engine again; a
                    // null record also ends the loop.
                    val current = engine.record.value ?: break
                    if (current.status == UpdateDownloadStatus.COMPLETE ||
                        current.status == UpdateDownloadStatus.FAILED ||
                        current.status == UpdateDownloadStatus.PAUSED
                    ) break
                    // The engine's result decides whether to retry, and an exception counts as no
                    // retry. Through the function reference, the engine's progress calls use force
                    // = false and are throttled.
                    val shouldRetry = try {
                        engine.run(::postProgress)
                    } catch (e: Exception) {
                        false
                    }
                    if (!shouldRetry) break
                    // Polls every 15 s until online, then waits a further 5 s; both delays end
                    // early if the job is cancelled.
                    while (isActive && !online()) delay(NETWORK_POLL_MS)
                    delay(RETRY_DELAY_MS)
                }
            } finally {
                // Tear down even when the job has been cancelled.
                withContext(NonCancellable) { finish() }
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        // Cancelling the scope cancels the worker, and its finally block still runs finish.
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): Nothing? = null

    private fun postProgress(record: UpdateDownloadRecord?, force: Boolean = false) {
        val now = System.currentTimeMillis()
        // For example, after a post at 10_000 ms, a call at 10_600 is dropped and one at 11_000
        // posts; dropped updates are not replayed.
        if (!force && now - lastNotifiedAt < NOTIFY_INTERVAL_MS) return
        lastNotifiedAt = now
        getSystemService(NotificationManager::class.java)
            ?.notify(NOTIFICATION_ID, progressNotification(record, language))
    }

    private suspend fun finish() {
        // Falls back to the saved record when the engine holds none in memory.
        val record = engine.record.value ?: engine.restore()
        // stopForeground and stopSelf run on the main thread; the ready notice follows, only for
        // COMPLETE.
        withContext(Dispatchers.Main) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
        if (record?.status == UpdateDownloadStatus.COMPLETE) {
            ready.notifyDownloaded(record.version)
        }
    }

    private fun online(): Boolean {
        // A missing ConnectivityManager counts as online so the wait cannot block forever; no
        // active network or capabilities counts as offline.
        val manager = getSystemService(ConnectivityManager::class.java)
            ?: return true
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private fun progressNotification(
        record: UpdateDownloadRecord?,
        language: AppLanguage
    ): Notification {
        val manager = getSystemService(NotificationManager::class.java)
        // The channel is created on every build, with its name in the language passed in.
        val channel = NotificationChannel(
            "update_progress",
            language.localized("更新下载进度", "Update download progress"),
            NotificationManager.IMPORTANCE_LOW
        ).apply { setShowBadge(false) }
        manager?.createNotificationChannel(channel)
        val version = record?.version?.versionName.orEmpty()
        val title = when {
            record == null -> language.localized("正在准备更新", "Preparing the update")
            record.status == UpdateDownloadStatus.PAUSED -> language.localized("更新下载已暂停", "Update download paused")
            else -> language.localized("正在下载更新 $version", "Downloading update $version")
        }
        return NotificationCompat.Builder(this, "update_progress")
            .setSmallIcon(R.drawable.ic_stat_hermes)
            .setContentTitle(title)
            .setContentText(progressText(record, language))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setContentIntent(openIntent())
            .apply {
                // The progress bar and actions appear only when the total size is known.
                // Multiplying in Long before dividing keeps precision: 30 of 120 bytes gives 25.
                record?.takeIf { total ->
                    total.totalBytes > 0
                }?.let { total ->
                    val percent = ((total.downloadedBytes * 100L) / total.totalBytes).toInt().coerceIn(0, 100)
                    setProgress(100, percent, false)
                    // A paused download offers only Cancel, since the text tells the user to
                    // resume from the app.
                    if (total.status != UpdateDownloadStatus.PAUSED) {
                        addAction(0, language.localized("暂停", "Pause"), actionIntent("com.elderex.client.update.PAUSE"))
                        addAction(0, language.localized("取消", "Cancel"), actionIntent("com.elderex.client.update.CANCEL_DOWNLOAD"))
                    } else {
                        addAction(0, language.localized("取消", "Cancel"), actionIntent("com.elderex.client.update.CANCEL_DOWNLOAD"))
                    }
                }
            }
            .build()
    }

    private fun progressText(
        record: UpdateDownloadRecord?,
        language: AppLanguage
    ): String {
        val total = record ?: return language.localized("可离开本页，下载会在后台继续。", "You can leave this page — the download continues in the background.")
        // Not clamped here, and a zero total shows 0%.
        val percent = if (total.totalBytes > 0) ((total.downloadedBytes * 100L) / total.totalBytes).toInt() else 0
        val bytes = "${formatUpdateBytes(total.downloadedBytes)} / ${formatUpdateBytes(total.totalBytes)}"
        return when (total.status) {
            UpdateDownloadStatus.PAUSED -> language.localized("已暂停，打开应用可继续；已下载部分会保留。", "Paused. Open the app to continue; downloaded bytes are kept.")
            UpdateDownloadStatus.FAILED -> language.localized("下载中断，已保留已下载部分。", "Interrupted. Downloaded bytes are kept.")
            else -> "$percent% · $bytes"
        }
    }

    /**
     * SINGLE_TOP reuses a MainActivity already on top, and the route extra goes with the intent.
     */
    private fun openIntent(): PendingIntent = PendingIntent.getActivity(
        this,
        NOTIFICATION_ID,
        Intent(this, MainActivity::class.java)
            .putExtra("extra_route", "app_update")
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    private fun actionIntent(action: String): PendingIntent = PendingIntent.getBroadcast(
        this,
        NOTIFICATION_ID + action.hashCode(),
        Intent(this, UpdateDownloadActionReceiver::class.java).setAction(action),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    private companion object {
        const val NETWORK_POLL_MS = 15_000L
        const val NOTIFICATION_ID = 990_103
        const val NOTIFY_INTERVAL_MS = 1_000L
        const val RETRY_DELAY_MS = 5_000L
    }
}

const val UPDATE_DOWNLOAD_ACTION_PAUSE = "com.elderex.client.update.PAUSE"
const val UPDATE_DOWNLOAD_ACTION_CANCEL = "com.elderex.client.update.CANCEL_DOWNLOAD"

fun formatUpdateBytes(bytes: Long): String =
    when {
        // Decimal units (1000, not 1024): 1_500_000 gives "1.5 MB"; KB rounds to whole numbers.
        bytes >= 1_000_000_000L -> "%.2f GB".format(bytes / 1_000_000_000.0)
        bytes >= 1_000_000L -> "%.1f MB".format(bytes / 1_000_000.0)
        bytes >= 1_000L -> "%.0f KB".format(bytes / 1_000.0)
        else -> "$bytes B"
    }
