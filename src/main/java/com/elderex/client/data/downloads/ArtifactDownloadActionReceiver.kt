/*
 * Turns a broadcast into a download-task action: it cancels the task named by the "task" extra on
 * a "cancel" action and pauses it on any other action, working on an IO coroutine while the
 * broadcast is held open.
 */
package com.elderex.client.data.downloads

import android.content.Context
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ArtifactDownloadActionReceiver : Hilt_ArtifactDownloadActionReceiver() {
    @Inject
    lateinit var downloads: ArtifactDownloadManager

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt base class injects downloads here, so this must run first.
        super.onReceive(context, intent)
        val taskId = intent.getStringExtra("task") ?: return
        // goAsync keeps the broadcast alive after onReceive returns, until finish.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                when (intent.action) {
                    "cancel" -> downloads.cancel(taskId).join()
                    else -> downloads.pause(taskId).join()
                }
            } finally {
                // Releasing in finally frees the broadcast even if cancel or pause throws.
                pending.finish()
            }
        }
    }
}
