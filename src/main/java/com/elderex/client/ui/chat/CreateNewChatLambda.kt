/*
 * Creates a new session for the owner with the given first turn. If the profile chooser is still
 * marked open afterwards, it closes the chooser and either delivers the share format into the new
 * chat or opens the chat through onNewChat. Any failure other than cancellation is shown as a long
 * localized toast. The creating flag is cleared in every outcome.
 */
package com.elderex.client.ui.chat

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.elderex.client.data.error.FirstTurnCreationUnconfirmed
import com.elderex.client.data.error.newChatFailure
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localizedMessage
import com.elderex.client.ui.sessions.BotOrigin
import java.util.concurrent.CancellationException

internal class CreateNewChatLambda(
    private val vm: ChatViewModel,
    private val owner: String,
    private val turn: FirstTurn,
    private val sessionDeviceId: String?,
    private val format: ShareFormat?,
    private val onNewChat: (ChatLaunch) -> Unit,
    private val context: Context,
    private val language: AppLanguage,
    private val choosingNewProfile: MutableState<Boolean>,
    private val pendingShareFormat: MutableState<ShareFormat?>,
    private val onOpenDelivered: (ChatLaunch) -> Unit,
    private val uiState: State<ChatUiState>,
    private val botOrigin: State<BotOrigin?>,
    private val sessionTitle: State<String?>,
    private val currentModel: State<String>,
    private val imageDeliveryTarget: MutableState<ChatLaunch?>,
    private val transcriptImageExporting: MutableState<Boolean>,
    private val creatingNewChat: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        try {
            val newSessionId = vm.createNewSession(owner, turn)
            val target =
                ChatLaunch.new(newSessionId, profile = owner, deviceId = sessionDeviceId)
            // The flag is checked after createNewSession returns. If the chooser was closed during
            // that suspension, the session still exists but nothing is opened or delivered.
            if (choosingNewProfile.value) {
                choosingNewProfile.value = false
                // The pending state is cleared before delivery. The branch below uses the format
                // captured at construction, not this state.
                pendingShareFormat.value = null
                if (format != null) {
                    deliverInto(
                        vm,
                        language,
                        onOpenDelivered,
                        uiState,
                        botOrigin,
                        sessionTitle,
                        currentModel,
                        imageDeliveryTarget,
                        transcriptImageExporting,
                        target,
                        format,
                    )
                } else {
                    onNewChat(target)
                }
            }
        } catch (cause: CancellationException) {
            // Cancellation is rethrown so the coroutine stops normally instead of being reported
            // as a new-chat failure toast.
            throw cause
        } catch (cause: Exception) {
            // Only an unconfirmed first-turn creation closes the chooser. Every other error leaves
            // it open alongside the toast.
            if (cause is FirstTurnCreationUnconfirmed) choosingNewProfile.value = false
            Toast.makeText(
                context,
                cause.newChatFailure(0).localizedMessage(language),
                Toast.LENGTH_LONG,
            ).show()
        } finally {
            // Runs on success, error and cancellation, so creatingNewChat never stays true after
            // the call ends.
            creatingNewChat.value = false
        }
    }
}
