package com.elderex.client.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import com.elderex.client.R
import com.elderex.client.data.repository.ProfileIdentityStore
import com.elderex.client.ui.localization.AppLanguageProvider
import com.elderex.client.ui.localization.localized
import java.util.Objects
import kotlinx.coroutines.CoroutineScope

/** Posts the app's notifications. */
class HermesNotifier(
    private val context: Context,
    private val languages: AppLanguageProvider,
    private val identities: ProfileIdentityStore,
    private val scope: CoroutineScope,
) {
    private val manager: NotificationManager? get() = context.getSystemService(NotificationManager::class.java)

    /**
     * Posts a one-off notice that opens the app at [route] (the launcher activity reads the
     * "extra_route" extra). The channel is (re)created each time so its name follows the language.
     */
    fun postNotice(channelId: String, channelName: String, id: Int, title: String, text: String, route: String) {
        val manager = manager ?: return
        manager.createNotificationChannel(NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT))
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_hermes)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
        openIntent(id, route)?.let(builder::setContentIntent)
        manager.notify(id, builder.build())
    }

    fun cancel(id: Int) {
        manager?.cancel(id)
    }

    /**
     * Kinds of the session cards in the shade now, by notification id. A new process (a job, a
     * push) starts with no plan of its own; a card already showing its kind is not alerted again.
     */
    fun shownKinds(): Map<Int, NotificationKind> = manager?.activeNotifications.orEmpty().mapNotNull { shown ->
        shown.notification.extras.getString(EXTRA_KIND)
            ?.let { name -> runCatching { NotificationKind.valueOf(name) }.getOrNull() }
            ?.let { shown.id to it }
    }.toMap()

    /** Applies one step of a session-card plan (see SessionNotificationCoordinator). */
    fun apply(op: NotificationOp) {
        when (op) {
            is NotificationOp.Post -> postCard(op.spec)
            is NotificationOp.Cancel -> cancel(op.id)
            is NotificationOp.Summary -> op.summary?.let(::postSummary) ?: cancel(Notif.SESSION_SUMMARY_ID)
        }
    }

    /** The foreground notice of the connection service: quiet, and it says how many runs it watches. */
    fun monitoringNotification(activeRuns: Int): Notification {
        val language = languages.current
        val channel = channel(
            CHANNEL_MONITORING, language.localized("后台监控", "Background monitoring"), NotificationManager.IMPORTANCE_LOW,
        )
        return NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_stat_hermes)
            .setContentTitle(language.localized("正在监控运行", "Watching runs"))
            .setContentText(language.localized("$activeRuns 个运行进行中", "$activeRuns active run${if (activeRuns == 1) "" else "s"}"))
            .setOngoing(true)
            .setSilent(true)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }

    private fun postCard(spec: NotificationSpec) {
        val manager = manager ?: return
        val language = languages.current
        val builder = NotificationCompat.Builder(context, channelFor(spec.kind))
            .setSmallIcon(R.drawable.ic_stat_hermes)
            .setContentTitle(spec.title)
            .setContentText(spec.text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(spec.text))
            .setWhen(spec.occurredAt.takeIf { it > 0 } ?: System.currentTimeMillis())
            .setShowWhen(true)
            .setGroup(GROUP)
            .setSilent(!spec.alert)
            .setOngoing(spec.kind.ongoing)
            .setAutoCancel(!spec.kind.ongoing)
            .setCategory(
                when {
                    spec.kind.needsUser -> NotificationCompat.CATEGORY_REMINDER
                    spec.kind.ongoing -> NotificationCompat.CATEGORY_PROGRESS
                    else -> NotificationCompat.CATEGORY_STATUS
                },
            )
            .setDeleteIntent(actionIntent(ACTION_DISMISSED, spec))
            .addExtras(Bundle().apply { putString(EXTRA_KIND, spec.kind.name) })
        openIntent(spec.id, spec.route)?.let(builder::setContentIntent)
        if (spec.approval) {
            builder.addAction(0, language.localized("批准", "Approve"), actionIntent(ACTION_APPROVE, spec))
            builder.addAction(0, language.localized("拒绝", "Deny"), actionIntent(ACTION_DENY, spec))
        }
        spec.choices.forEachIndexed { index, choice ->
            builder.addAction(0, choice, actionIntent(ACTION_CHOICE, spec, index) { putExtra("answer", choice) })
        }
        if (spec.reply) {
            val label = language.localized("回复", "Reply")
            val input = RemoteInput.Builder(KEY_REPLY).setLabel(label).build()
            builder.addAction(
                NotificationCompat.Action.Builder(0, label, actionIntent(ACTION_REPLY, spec, mutable = true))
                    .addRemoteInput(input)
                    .setAllowGeneratedReplies(false)
                    .build(),
            )
        }
        manager.notify(spec.id, builder.build())
    }

    private fun postSummary(summary: NotificationSummary) {
        val manager = manager ?: return
        val builder = NotificationCompat.Builder(context, channelFor(NotificationKind.COMPLETED))
            .setSmallIcon(R.drawable.ic_stat_hermes)
            .setContentTitle(summary.title)
            .setGroup(GROUP)
            .setGroupSummary(true)
            .setNumber(summary.unread)
            .setSilent(true)
            .setAutoCancel(true)
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { open ->
            builder.setContentIntent(
                PendingIntent.getActivity(context, Notif.SESSION_SUMMARY_ID, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE),
            )
        }
        manager.notify(Notif.SESSION_SUMMARY_ID, builder.build())
    }

    /** The launch intent rather than a named activity, so a tap lands wherever the launcher would. */
    private fun openIntent(id: Int, route: String): PendingIntent? =
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { open ->
            open.putExtra("extra_route", route).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

    /**
     * A broadcast to NotificationActionReceiver with the extras it reads. The request code tells
     * the actions of one card and of different cards apart, since extras don't. The reply is
     * mutable so the system can add the typed text.
     */
    private fun actionIntent(
        action: String,
        spec: NotificationSpec,
        index: Int = 0,
        mutable: Boolean = false,
        extras: Intent.() -> Unit = {},
    ): PendingIntent {
        val intent = Intent(context, NotificationActionReceiver::class.java).setAction(action)
            .putExtra("stored_session_id", spec.key.sessionId)
            .putExtra("session_id", spec.sessionHandle)
            .putExtra("device_id", spec.key.deviceId)
            .putExtra("profile", spec.key.profile)
            .putExtra("kind", spec.kind.name)
            .putExtra("request_id", spec.requestId)
            .putExtra("question_id", spec.questionId)
            .putExtra("server_request", spec.serverRequest)
            .apply(extras)
        val mutability = if (mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else if (mutable) {
            0
        } else {
            PendingIntent.FLAG_IMMUTABLE
        }
        return PendingIntent.getBroadcast(
            context, Objects.hash(spec.id, action, index), intent, PendingIntent.FLAG_UPDATE_CURRENT or mutability,
        )
    }

    /** Cards go to one channel per kind of news, so each can be silenced on its own in the system settings. */
    private fun channelFor(kind: NotificationKind): String {
        val language = languages.current
        return when {
            kind.ongoing -> channel(CHANNEL_PROGRESS, language.localized("运行进度", "Run progress"), NotificationManager.IMPORTANCE_LOW)
            kind.needsUser -> channel(CHANNEL_ATTENTION, language.localized("需要你处理", "Needs you"), NotificationManager.IMPORTANCE_HIGH)
            else -> channel(CHANNEL_RESULTS, language.localized("运行结果", "Run results"), NotificationManager.IMPORTANCE_DEFAULT)
        }
    }

    /** (Re)creates the channel so its name follows the language; importance stays as the user set it. */
    private fun channel(id: String, name: String, importance: Int): String {
        manager?.createNotificationChannel(NotificationChannel(id, name, importance))
        return id
    }

    private companion object {
        const val GROUP = "sessions"
        const val KEY_REPLY = "reply_text"
        const val EXTRA_KIND = "com.elderex.client.notification.KIND"
        const val CHANNEL_PROGRESS = "session_progress"
        const val CHANNEL_ATTENTION = "session_attention"
        const val CHANNEL_RESULTS = "session_results"
        const val CHANNEL_MONITORING = "monitoring"
    }
}
