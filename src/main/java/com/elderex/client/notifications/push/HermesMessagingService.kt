package com.elderex.client.notifications.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.elderex.client.data.diagnostics.DebugLog
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Receives FCM tokens and data messages. New tokens go to
 * [PushRegistrationManager]; message payloads go to [PushMessageHandler]
 * within a fixed time budget. Any failure is reduced to one diagnostics
 * line naming only the exception type.
 */
@AndroidEntryPoint
class HermesMessagingService : Hilt_HermesMessagingService() {

    @Inject lateinit var registration: PushRegistrationManager
    @Inject lateinit var handler: PushMessageHandler

    override fun onNewToken(token: String) {
        registration.onNewToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // onMessageReceived must finish its work before returning, so the handler runs to
        // completion on this thread under runBlocking.
        runBlocking {
            try {
                // A null outcome means the 9,000 ms budget ran out before the handler returned.
                val outcome = withTimeoutOrNull(HANDLE_BUDGET_MS) {
                    handler.handle(message.data)
                }
                DebugLog.log("push", "wake hint ${outcome ?: "timed out"}")
            } catch (cancelled: CancellationException) {
                // Rethrown so coroutine cancellation is not logged as a handler failure; the catch
                // below would otherwise swallow it.
                throw cancelled
            } catch (failure: Exception) {
                // Only the exception type is logged, so message contents never reach diagnostics.
                DebugLog.log("push", "wake hint failed: ${failure.javaClass.simpleName}")
            }
        }
    }

    private companion object {
        /** Longest time spent handling one message before giving up. */
        const val HANDLE_BUDGET_MS = 9_000L
    }
}
