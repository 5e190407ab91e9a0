/*
 * Builds the notifications for artifact downloads: an ongoing progress notification with pause and
 * cancel actions, and a tappable completion notice. Both use one low-importance channel.
 * notificationId derives per-task notification ids and PendingIntent request codes from task id
 * strings.
 */
@file:JvmName("ArtifactTransferServiceKt")

package com.elderex.client.data.downloads

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.elderex.client.R
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.localization.localizedMessage

internal const val FOREGROUND_ID = 4736580

private const val CHANNEL = "attachment-downloads"

internal const val TASK = "task"

/**
 * Keeps the low 24 bits of the hash and sets fixed high bits; for example, hash 0x12345678 gives
 * 0x48345678. Different strings can collide in those 24 bits.
 */
internal fun notificationId(id: String) = 0x48000000 or (id.hashCode() and 0x00ffffff)

internal fun downloadNotification(context: Context, task: ArtifactDownloadTask?, language: AppLanguage): Notification {
    val manager = context.getSystemService(NotificationManager::class.java)!!
    // Called on every build, but re-creating an existing channel id does not add a second channel.
    manager.createNotificationChannel(
        NotificationChannel(CHANNEL, language.localized("文件下载", "File downloads"), NotificationManager.IMPORTANCE_LOW).apply { setShowBadge(false) },
    )
    val builder = NotificationCompat.Builder(context, CHANNEL).setSmallIcon(R.drawable.ic_stat_hermes)
        .setContentTitle(task?.name ?: language.localized("文件下载", "File download"))
        .setContentText(task?.errorCode?.let { AppErrorCode.fromValue(it) }?.let { localizedMessage(AppError(it, false), language) }
            ?: language.localized("正在下载，可返回 App 查看进度", "Downloading. Open the app for progress."))
        .setOnlyAlertOnce(true).setOngoing(true)
    if (task != null) {
        val total = task.sizeBytes ?: 0L
        // Multiplying as Long before dividing keeps precision: 250 of 1000 bytes gives 25. A
        // missing or non-positive size shows an indeterminate bar at 0.
        builder.setProgress(100, if (total > 0) (task.downloaded * 100L / total).toInt() else 0, total <= 0L)
        listOf("pause" to language.localized("暂停", "Pause"), "cancel" to language.localized("取消", "Cancel")).forEach { (action, label) ->
            val intent = PendingIntent.getBroadcast(context, notificationId(task.id + action),
                Intent(context, ArtifactDownloadActionReceiver::class.java).setAction(action).putExtra(TASK, task.id),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            builder.addAction(0, label, intent)
        }
    }
    return builder.build()
}

internal fun postCompletion(context: Context, task: ArtifactDownloadTask, language: AppLanguage) {
    // On API 33 and above, if POST_NOTIFICATIONS is not granted, the completion notice is skipped
    // without any error.
    if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) !=
        android.content.pm.PackageManager.PERMISSION_GRANTED
    ) return
    val open = PendingIntent.getActivity(context, notificationId(task.id),
        Intent(context, ArtifactDownloadOpenActivity::class.java).putExtra(TASK, task.id),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    // Flipping bit 24 gives the completion notice an id distinct from notificationId(task.id); for
    // example, 0x48345678 becomes 0x49345678.
    context.getSystemService(NotificationManager::class.java)!!.notify(notificationId(task.id) xor 0x01000000,
        NotificationCompat.Builder(context, CHANNEL).setSmallIcon(R.drawable.ic_stat_hermes)
            .setContentTitle(task.name)
            .setContentText(language.localized("下载完成，点按打开", "Download complete. Tap to open."))
            .setContentIntent(open).setAutoCancel(true).build())
}
