/*
 * Receives broadcasts that route pause and cancel intents to the download engine. Pause calls the
 * engine directly. Cancel runs engine.cancel and then stops the scheduler on an IO coroutine, and
 * the broadcast stays open until both steps end.
 */
package com.elderex.client.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Handles pause and cancel actions for the update download. */
@AndroidEntryPoint
class UpdateDownloadActionReceiver : Hilt_UpdateDownloadActionReceiver() {
    @Inject lateinit var engine: UpdateDownloadEngine

    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        // Hilt injects engine in the base onReceive, so this call must come before engine is used.
        super.onReceive(context, intent)
        when (intent.action) {
            "com.elderex.client.update.PAUSE" -> engine.pause()
            "com.elderex.client.update.CANCEL_DOWNLOAD" -> {
                val pending = goAsync()
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        engine.cancel()
                        UpdateDownloadScheduler.stop(context)
                    } finally {
                        // This runs even if cancel or stop throws, so the pending broadcast is
                        // always released.
                        pending.finish()
                    }
                }
            }
        }
    }
}
