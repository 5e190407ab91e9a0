package com.elderex.client.ui.sessions

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.data.error.newChatFailure
import com.elderex.client.ui.chat.ChatLaunch
import com.elderex.client.ui.chat.NewProfileChat
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localizedMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The sessions list's new chat: NewProfileChat's window, where a role is picked and the first
 * message written; that message creates the session, and the chat opens with it on its way. A
 * failed creation leaves the window open with the message, to send again.
 */
@Composable
internal fun SessionsNewChat(vm: SessionsViewModel, onClose: () -> Unit, onOpen: (ChatLaunch) -> Unit) {
    val context = LocalContext.current
    val language = LocalAppLanguage.current
    val scope = rememberCoroutineScope()
    val profiles by vm.profiles.collectAsStateWithLifecycle()
    val connection by vm.connectionState.collectAsStateWithLifecycle()
    var busy by remember { mutableStateOf(false) }
    NewProfileChat(profiles = profiles, connection = connection, busy = busy, onClose = onClose) { owner, turn ->
        busy = true
        // On the main thread whatever the scope's dispatcher: the chat opens and a failure toasts from here.
        scope.launch(Dispatchers.Main) {
            try {
                val launch = vm.createChat(owner, turn)
                onOpen(launch)
                onClose()
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                Toast.makeText(context, error.newChatFailure(vm.consecutiveDroppedConnections).localizedMessage(language), Toast.LENGTH_LONG).show()
            } finally {
                busy = false
            }
        }
    }
}
