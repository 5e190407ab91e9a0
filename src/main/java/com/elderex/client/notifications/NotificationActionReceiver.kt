/*
 * Handles taps and dismissals on session notifications. It builds a runtime key from the intent
 * extras, records dismissals by notification kind, and drops replies or choices whose answer is
 * blank. Otherwise it marks the session's action pending, may switch the account route to the
 * intent's device and reconnect chat, and then runs delivery on an IO coroutine. goAsync keeps the
 * broadcast alive while that coroutine runs.
 */
package com.elderex.client.notifications

import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.ui.localization.AppLanguageProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
class NotificationActionReceiver : Hilt_NotificationActionReceiver() {
    @Inject lateinit var chat: ChatRepository
    @Inject lateinit var runtimes: SessionRuntimeStore
    @Inject lateinit var notifications: SessionNotificationCoordinator
    @Inject lateinit var accountSessions: AccountSessionManager
    @Inject lateinit var languages: AppLanguageProvider

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt-generated superclass injects the fields here, so this call must come before any
        // injected field is used.
        super.onReceive(context, intent)
        // Prefers stored_session_id and falls back to session_id; with neither, the broadcast is
        // ignored.
        val storedSession = intent.getStringExtra("stored_session_id")
            ?: intent.getStringExtra("session_id") ?: return
        val device = intent.getStringExtra("device_id")
        val key = runtimes.key(storedSession, intent.getStringExtra("profile"), device)
        val action = receiverActionFor(intent.action)
        if (action is ReceiverAction.Unknown) return
        if (action is ReceiverAction.Dismissed) {
            val kind = intent.getStringExtra("kind")
                ?.let { runCatching { NotificationKind.valueOf(it) }.getOrNull() }
            if (kind != null) notifications.markDismissed(key, kind)
            return
        }
        // The delivered session id prefers session_id, the reverse of the order used for the
        // runtime key.
        val sessionId = intent.getStringExtra("session_id") ?: storedSession
        val answer = when (action) {
            is ReceiverAction.Reply -> RemoteInput.getResultsFromIntent(intent)
                ?.getCharSequence("reply_text")?.toString()?.trim()
            is ReceiverAction.Choice -> intent.getStringExtra("answer")?.trim()
            else -> null
        }
        // Other actions pass this check with a null answer.
        if ((action is ReceiverAction.Reply || action is ReceiverAction.Choice) && answer.isNullOrBlank()) return
        val requestId = intent.getStringExtra("request_id").orEmpty()
        val questionId = intent.getStringExtra("question_id")?.takeIf { it.isNotBlank() }
        val serverRequest = intent.getBooleanExtra("server_request", false)
        notifications.markActionPending(key)
        // Chat reconnects only when a device id is present and routeToDevice returns true.
        if (!device.isNullOrBlank() && accountSessions.routeToDevice(device)) chat.reconnect()
        // The pending result goes to the delivery call so the broadcast can finish after onReceive
        // returns.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            deliverAction(pendingResult, action, this@NotificationActionReceiver, sessionId, requestId, answer, questionId, serverRequest, storedSession, intent, key)
        }
    }
}
