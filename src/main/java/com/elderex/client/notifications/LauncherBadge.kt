package com.elderex.client.notifications

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Unread count on the launcher icon. Most launchers badge from the posted cards (the summary
 * carries the number); the launchers that take an explicit count read it from the badge broadcast.
 */
class LauncherBadge(
    private val context: Context,
    private val scope: CoroutineScope,
) {
    private var shown = -1

    /** Sends [count] once per change, off the caller's thread. */
    fun show(count: Int) {
        synchronized(this) {
            if (count == shown) return
            shown = count
        }
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component ?: return
        scope.launch {
            runCatching {
                context.sendBroadcast(
                    Intent(ACTION_BADGE_COUNT)
                        .putExtra("badge_count", count)
                        .putExtra("badge_count_package_name", launcher.packageName)
                        .putExtra("badge_count_class_name", launcher.className),
                )
            }
        }
    }

    private companion object {
        const val ACTION_BADGE_COUNT = "android.intent.action.BADGE_COUNT_UPDATE"
    }
}
