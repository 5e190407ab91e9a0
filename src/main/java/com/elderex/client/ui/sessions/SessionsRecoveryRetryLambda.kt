/*
 * Retries creating the chat for a session whose creation is still pending, then updates the
 * recovery dialog's state. The dialog's open flag, pending session, unsent record and retrying
 * flag are MutableState objects owned by the caller. The caller is expected to set the retrying
 * flag before calling, and this call clears it on every exit. Results are applied only if the
 * dialog is still open for the same role-filter scope.
 */
package com.elderex.client.ui.sessions

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.elderex.client.data.error.newChatFailure
import com.elderex.client.data.repository.UnsentRecord
import com.elderex.client.domain.Session
import com.elderex.client.ui.chat.ChatLaunch
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localizedMessage
import java.util.concurrent.CancellationException

/**
 * Retries a pending chat creation; on success opens the new chat if the recovery
 * dialog is still showing the same session, on failure shows the error and reloads
 * the unsent record.
 */
internal class SessionsRecoveryRetryLambda(
    private val vm: SessionsViewModel,
    private val local: Session,
    private val recoveryScope: String,
    private val onOpen: (ChatLaunch) -> Unit,
    private val context: Context,
    private val language: AppLanguage,
    private val recoveryOpenDelegate: MutableState<Boolean>,
    private val pendingCreationDelegate: MutableState<Session?>,
    private val recordDelegate: MutableState<UnsentRecord?>,
    private val retryingDelegate: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
                        try {
                            val created = vm.retryPendingCreation(local)
                            // Guards against stale results, since the user may have closed the
                            // dialog, changed scope or picked another session while the retry was
                            // suspended.
                            if (recoveryOpenDelegate.value && vm.roleFilterScope() == recoveryScope && pendingCreationDelegate.value?.id == local.id) {
                                // Cleared before opening the new chat so the dialog stops tracking
                                // this session.
                                pendingCreationDelegate.value = null
                                onOpen(
                                    ChatLaunch.new(
                                        created.id,
                                        local.profile,
                                        created.deviceId,
                                    ),
                                )
                            }
                        } catch (error: CancellationException) {
                            // Rethrown so that coroutine cancellation is not reported as a
                            // failure.
                            throw error
                        } catch (error: Exception) {
                            if (!recoveryOpenDelegate.value || vm.roleFilterScope() != recoveryScope) return
                            val failure = error.newChatFailure(vm.consecutiveDroppedConnections)
                            Toast.makeText(context, failure.localizedMessage(language), Toast.LENGTH_LONG).show()
                            // Reloads the unsent record so the dialog shows its state after the
                            // failed attempt.
                            recordDelegate.value = vm.pendingCreation(local)
                        } finally {
                            // Runs on success, failure, the early return and cancellation.
                            retryingDelegate.value = false
                        }
    }
}
