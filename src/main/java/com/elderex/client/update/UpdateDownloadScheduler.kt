/*
 * Starts and stops UpdateDownloadService; start uses the foreground-service path, so the service
 * must call startForeground soon after launch.
 */
package com.elderex.client.update

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

object UpdateDownloadScheduler {
    fun start(context: Context) {
        ContextCompat.startForegroundService(context, Intent(context, UpdateDownloadService::class.java))
    }

    fun stop(context: Context) {
        context.stopService(Intent(context, UpdateDownloadService::class.java))
    }
}
