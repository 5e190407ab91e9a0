package com.elderex.client.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.elderex.client.R
import com.elderex.client.data.repository.ProfileIdentityStore
import com.elderex.client.ui.localization.AppLanguageProvider
import kotlinx.coroutines.CoroutineScope

/** Posts the app's notifications. */
class HermesNotifier(
    private val context: Context,
    private val languages: AppLanguageProvider,
    private val identities: ProfileIdentityStore,
    private val scope: CoroutineScope,
) {
    /**
     * Posts a one-off notice that opens the app at [route] (the launcher activity reads the
     * "extra_route" extra). The channel is (re)created each time so its name follows the language.
     */
    fun postNotice(channelId: String, channelName: String, id: Int, title: String, text: String, route: String) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannel(NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT))
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_hermes)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
        // The launch intent rather than a named activity, so a tap lands wherever the launcher would.
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { open ->
            open.putExtra("extra_route", route).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            builder.setContentIntent(
                PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE),
            )
        }
        manager.notify(id, builder.build())
    }
}
