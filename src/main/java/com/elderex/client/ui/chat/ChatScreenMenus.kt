package com.elderex.client.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.l10n
import com.elderex.client.ui.sessions.SessionPickerSheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * What the chat's top bar opens over the chat: the model sheet, and the role chooser of a new
 * chat (with the format of the conversation it takes along, when it is a delivery).
 */
@Stable
internal class ChatMenus {
    var modelSheet by mutableStateOf(false)
    var pickingSessions by mutableStateOf(false)
    val choosingNewProfile = mutableStateOf(false)
    val pendingShareFormat = mutableStateOf<ShareFormat?>(null)
    val creatingNewChat = mutableStateOf(false)
    val imageDeliveryTarget = mutableStateOf<ChatLaunch?>(null)
    val transcriptImageExporting = mutableStateOf(false)
}

/** The chat's overflow menu: refresh, export the transcript, attach other chats, a new chat, or this one sent into a new chat. */
@Composable
internal fun ChatOverflowMenu(vm: ChatViewModel, menus: ChatMenus, onExport: () -> Unit) {
    var open by remember { mutableStateOf(false) }
    IconButton(onClick = { open = true }) { Icon(Icons.Rounded.MoreVert, l10n("更多", "More")) }
    DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
        val item: @Composable (String, () -> Unit) -> Unit = { label, action ->
            DropdownMenuItem(text = { Text(label) }, onClick = { open = false; action() })
        }
        item(l10n("刷新", "Refresh"), vm::startManualRefresh)
        item(l10n("导出对话", "Export transcript"), onExport)
        item(l10n("附加会话记录", "Attach chats")) { menus.pickingSessions = true }
        item(l10n("新建会话", "New chat")) { menus.choosingNewProfile.value = true }
        item(l10n("发送到新会话", "Send to a new chat")) {
            menus.pendingShareFormat.value = ShareFormat.MARKDOWN
            menus.choosingNewProfile.value = true
        }
    }
}

/**
 * The windows [menus] opens, and the toasts of the chat's background work: a manual refresh's
 * outcome and the chats that could not be attached as transcripts. A new chat is created by
 * [CreateNewChatLambda] once its role is picked (and, from the window, its first turn written).
 */
@Composable
internal fun ChatMenuWindows(
    vm: ChatViewModel,
    menus: ChatMenus,
    viewportController: ChatViewportController,
    onNewChat: (ChatLaunch) -> Unit,
    onOpenDelivered: (ChatLaunch) -> Unit,
) {
    val context = LocalContext.current
    val language = LocalAppLanguage.current
    val scope = rememberCoroutineScope()
    LaunchedEffect(vm) { vm.conversationRefreshEvents.collect(ConversationRefreshCollector(viewportController, context, language, vm)) }
    LaunchedEffect(vm) { vm.sessionAttachFailures.collect(SessionTranscriptCountCollector(context, language)) }
    if (menus.modelSheet) ChatModelSheet(vm) { menus.modelSheet = false }
    if (menus.pickingSessions) {
        val attaching by vm.attachingSessions.collectAsStateWithLifecycle()
        var picked by remember { mutableStateOf(false) }
        // The sheet stays while the picked chats' transcripts are fetched, and closes once they are attached.
        LaunchedEffect(picked, attaching) { if (picked && attaching == 0) menus.pickingSessions = false }
        SessionPickerSheet(vm.storedSessionId, attaching > 0, onPick = { picked = true; vm.attachSessions(it) }, onDismiss = { menus.pickingSessions = false })
    }
    if (!menus.choosingNewProfile.value) return
    val profiles by vm.profiles.collectAsStateWithLifecycle()
    val connection by vm.connectionState.collectAsStateWithLifecycle()
    val uiState = vm.state.collectAsState()
    val botOrigin = vm._botOrigin.collectAsState()
    val sessionTitle = vm.sessionTitle.collectAsState()
    val model = vm.currentModel.collectAsState()
    val currentModel = remember(model) { derivedStateOf { model.value.orEmpty() } }
    NewProfileChat(
        profiles = profiles,
        connection = connection,
        busy = menus.creatingNewChat.value,
        onClose = {
            menus.choosingNewProfile.value = false
            menus.pendingShareFormat.value = null
        },
        shareDestination = menus.pendingShareFormat.value != null,
    ) { owner, turn ->
        menus.creatingNewChat.value = true
        val create = CreateNewChatLambda(
            vm, owner, turn ?: FirstTurn("", emptyList()), vm.accountSessions?.routingContext()?.deviceId,
            menus.pendingShareFormat.value, onNewChat, context, language, menus.choosingNewProfile, menus.pendingShareFormat,
            onOpenDelivered, uiState, botOrigin, sessionTitle, currentModel, menus.imageDeliveryTarget,
            menus.transcriptImageExporting, menus.creatingNewChat,
        )
        // On the main thread whatever the scope's dispatcher: the lambda toasts and opens the chat.
        scope.launch(Dispatchers.Main) { create() }
    }
}
