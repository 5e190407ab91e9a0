/*
 * Composes one chat: it opens the view model on the chat (or on a draft when onSend is given),
 * collects the view model's flows, and lays out the top bar, the transcript list, the voice panel
 * and the composer. The composer's text lives in a saveable state object that the voice input also
 * writes into. The send action either hands a FirstTurn to onSend or calls vm.send, and it clears
 * the draft only when the turn was taken. Long counters act as one-shot signals: each bump asks
 * the list to scroll down, open the artifacts or open the prompt list. Dialogs and menu windows
 * are composed after the Scaffold, so they draw above it.
 */
package com.elderex.client.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.List
import androidx.compose.material.icons.rounded.FolderOpen
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import com.elderex.client.data.voice.VoiceRecordingStore
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized

/** Test tag of the composer's text field. */
internal const val COMPOSER_TAG = "chat-composer"

/**
 * The chat: its transcript over the composer. Hosted by the chat route (an existing or a just
 * created session, [isNewChat] then) and by NewProfileChat's window, where the chat does not exist
 * yet: [onSend] is given there, and the first turn goes to it to create the session instead of
 * being sent from here. [isActive] is false while another window covers the chat, which then does
 * not count as seen. An empty [profile] (a route that names none) is the active profile.
 */
@Composable
fun ChatScreen(
    chatId: String,
    profile: String,
    isNewChat: Boolean,
    vm: ChatViewModel = hiltViewModel(),
    onBack: () -> Unit,
    isActive: Boolean,
    initialCwd: String? = null,
    sharedNewChatBusy: Boolean = false,
    onSend: ((FirstTurn) -> Unit)? = null,
    headerControl: (@Composable () -> Unit)? = null,
    deviceId: String? = null,
    title: String? = null,
    initialQuery: String? = null,
    onNewChat: (ChatLaunch) -> Unit = {},
    onOpenDelivered: (ChatLaunch) -> Unit = onNewChat,
) {
    val language = LocalAppLanguage.current
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    // A given onSend turns this into a draft chat, and that switches many branches below: no open
    // or visibility report, no paging or full-history load, no artifacts button or overflow menu,
    // and no draft sync to the view model.
    val draftChat = onSend != null
    // Keyed on chat, profile, device and draft mode, so any of them changing reopens the chat; the
    // language is read but is not a key, so changing only the language reopens nothing. An empty
    // profile reaches open as null.
    LaunchedEffect(chatId, profile, deviceId, draftChat) {
        if (draftChat) vm.openDraft(chatId, profile, language)
        else vm.open(ChatLaunch(chatId, deviceId, profile.ifEmpty { null }, title, isNewChat, initialQuery), language)
    }
    // The effect only exists while the chat is active and not a draft. When isActive turns false
    // the branch leaves composition, and the disposable returned from the effect runs then; the
    // same happens when chatId changes.
    if (isActive && !draftChat) {
        DisposableEffect(vm, chatId) {
            vm.setScreenVisible(chatId, true)
            ScreenVisibilityDisposable(vm, chatId)
        }
    }
    // Keyed on chatId only, and it receives the id's hash code rather than the id itself.
    DisposableEffect(chatId) { SessionBreadcrumbDisposable(chatId.hashCode()) }

    // These flows are collected only while the lifecycle is at least STARTED, so the screen reads
    // nothing new from them in the background.
    val state by vm.state.collectAsStateWithLifecycle()
    val sessionTitle by vm.sessionTitle.collectAsStateWithLifecycle()
    val currentModel by vm.currentModel.collectAsStateWithLifecycle()
    val deliveryRecovery by vm.deliveryRecovery.collectAsStateWithLifecycle()
    val initialDraft by vm.initialDraft.collectAsStateWithLifecycle()
    val olderHistory by vm.olderHistory.collectAsStateWithLifecycle()

    // The MutableState object itself is kept, not only its delegate, because rememberChatVoice
    // writes dictated words straight into it; rememberSaveable lets the text survive recreation.
    val draftState = rememberSaveable { mutableStateOf("") }
    var draft by draftState
    // True once the user typed since the last send, so a late initialDraft does not wipe their
    // text unless it carries something.
    var draftEdited by rememberSaveable { mutableStateOf(false) }
    // Held as an object for the same reason as draftState: the voice input bumps it after a voice
    // send, and the send lambda bumps it through the delegate.
    val bottomTick = remember { mutableLongStateOf(0L) }
    var sendToBottomTick by bottomTick
    var playingVideo by rememberVideoFile(chatId)
    // A counter, not a flag: every tap yields a new value even though nothing resets it, so the
    // list can react to each tap.
    var openArtifactsTick by remember { mutableLongStateOf(0L) }
    val files = rememberChatFileActions(vm)
    // Video attachments open in the in-screen player; every other file goes to the file actions.
    val openFile: (ChatFile) -> Unit = { file -> if (isVideoAttachment(file)) playingVideo = file else files.open(file) }
    val listState = rememberLazyListState()
    var openImage by remember { mutableStateOf<Pair<String, ChatImage>?>(null) }
    // Recordings are stored under profile and chatId. The callback only does anything in a draft
    // chat, since onSend is null otherwise, and it adds the same cwd, model, provider and
    // reasoning that the typed send adds.
    val voice = rememberChatVoice(vm, VoiceRecordingStore.scope(listOf(profile, chatId)), draftState, bottomTick) { turn ->
        onSend?.invoke(turn.copy(cwd = initialCwd, model = currentModel, provider = vm.currentProvider.value, reasoning = vm.reasoningEffort.value))
    }
    // The viewport controller is restored through its own Saver after recreation.
    val viewport = rememberSaveable(saver = ChatViewportController.Saver) { ChatViewportController() }
    var openPromptListTick by remember { mutableLongStateOf(0L) }
    val search = rememberChatSearchState(state.messages, initialQuery)
    // A search reads every stored turn, not only the pages shown so far.
    LaunchedEffect(search.open) { if (search.open && !draftChat) vm.loadEntireHistory() }
    val menus = remember { ChatMenus() }
    val draftModelRead by vm.draftModelRead.collectAsStateWithLifecycle()
    val editingUnsentId by vm.editingUnsentId.collectAsStateWithLifecycle()

    // The composer takes the saved draft, a shared text or a turn taken back for editing, unless the user already typed.
    LaunchedEffect(initialDraft) { if (!draftEdited || initialDraft.isNotEmpty()) draft = initialDraft }

    val send: () -> Unit = {
        val text = draft
        val sent = if (onSend != null) {
            // && binds tighter than ||, so this reads (blank text and no attachments) or busy.
            // Whitespace text with one attachment is sent, and nothing is sent while the shared
            // new chat is busy.
            if (text.isBlank() && state.pendingAttachments.isEmpty() || sharedNewChatBusy) false
            else {
                // The pending attachments travel with the first turn.
                onSend(FirstTurn(text, state.pendingAttachments, cwd = initialCwd, model = currentModel, provider = vm.currentProvider.value, reasoning = vm.reasoningEffort.value))
                true
            }
        } else vm.send(text)
        if (sent) {
            // Only a taken turn clears the draft. Resetting draftEdited lets the next initialDraft
            // fill the composer again, and the tick scrolls the list to the bottom.
            draft = ""
            draftEdited = false
            sendToBottomTick += 1
        }
    }

    // Holds the key of the inline preview shown full screen; the preview host sets it, and the
    // dialog below clears it.
    var fullscreenPreview by remember { mutableStateOf<String?>(null) }
    val previewHost = rememberInlinePreviewHost(vm, files) { fullscreenPreview = it }
    // Both providers wrap the whole Scaffold, so the list and every nested message can reach the
    // file actions and the preview host.
    ProvideChatFiles(files) {
    CompositionLocalProvider(LocalInlinePreviewHost provides previewHost) {
    Scaffold(topBar = {
        HermesTopBar(
            title = sessionTitle ?: title ?: localized(language, "新会话", "New chat"),
            subtitleContent = { ChatModelLabel(currentModel) { menus.modelSheet = true } },
            navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, localized(language, "返回", "Back")) }
            },
            actions = {
                IconButton(onClick = { search.open = true }) { Icon(Icons.Rounded.Search, localized(language, "查找", "Search in chat")) }
                IconButton(onClick = { openPromptListTick += 1 }) { Icon(Icons.AutoMirrored.Rounded.List, localized(language, "提问列表", "Prompts")) }
                headerControl?.invoke()
                if (!draftChat) IconButton(onClick = { openArtifactsTick += 1 }) { Icon(Icons.Rounded.FolderOpen, localized(language, "产物", "Artifacts")) }
                if (!draftChat) ChatOverflowMenu(vm, menus) { shareTranscript(context, language, sessionTitle ?: title, state.messages, currentModel, vm._botOrigin.value) }
            },
        )
    }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().imePadding()) {
            if (search.open) ChatSearchBar(search, Modifier.fillMaxWidth())
            CompositionLocalProvider(LocalChatSearch provides search.context) { ChatMessageList(
                state = state,
                displayMessages = state.messages,
                listState = listState,
                scrollToBottomTick = sendToBottomTick,
                onLoadOlder = { if (!draftChat) vm.loadOlder() },
                highlightIndex = search.hitIndex(state.messages),
                onBlankAreaTap = { focusManager.clearFocus() },
                deliveryRecovery = deliveryRecovery,
                onCheck = vm::checkMessageDelivery,
                onRemove = vm::removeUnknownNotice,
                onCopyDiagnostic = { copyDiagnostic(context, it) },
                onResend = { vm.resend(it) },
                onEdit = vm::editUnsent,
                onWithdraw = vm::withdrawUnsent,
                modifier = Modifier.weight(1f).fillMaxWidth(),
                openArtifactsTick = openArtifactsTick,
                artifactsHistory = olderHistory,
                onLoadArtifactsHistory = { vm.loadEntireHistory() },
                onOpenFile = openFile,
                onShareFile = files::share,
                onOpenImage = { owner, image -> openImage = owner to image },
                semanticViewport = viewport,
                openPromptListTick = openPromptListTick,
                onPromptListOpened = { focusManager.clearFocus() },
            ) }
            if (draftChat) DraftModelReadStatus(draftModelRead, vm::retryDraftModel)
            if (editingUnsentId != null) UnsentEditBar { vm.cancelUnsentEdit(); draft = "" }
            VoicePanel(voice, canSend = !state.isSending && !sharedNewChatBusy)
            // The composer surface expands as soon as the draft holds a line break.
            ComposerSurface(expanded = draft.contains('\n'), modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    ComposerGalleryButton(vm)
                    TextField(
                        value = draft,
                        onValueChange = {
                            draft = it
                            draftEdited = true
                            if (!draftChat) vm.onDraftChanged(it)
                        },
                        placeholder = { Text(localized(language, "输入消息", "Message")) },
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                        ),
                        modifier = Modifier.weight(1f).testTag(COMPOSER_TAG).focusRequester(voice.composerFocus),
                    )
                    // The microphone is disabled while a kept recording waits on its card or a
                    // voice storage job runs, matching the guards in ChatVoice.press.
                    VoiceMicButton(voice, enabled = voice.pendingVoice.value == null && !voice.voiceStorageBusy.value)
                    Box(Modifier.padding(end = 4.dp)) {
                        // The button becomes stop only while a reply is generating, the draft is
                        // blank and the chat is not a draft. Typing one character during
                        // generation turns it back into send, and send is then usually disabled by
                        // isSending or the empty-content rule.
                        val stop = state.isGenerating && draft.isBlank() && !draftChat
                        ComposerActionButton(
                            isStop = stop,
                            enabled = stop || (!state.isSending && !sharedNewChatBusy && (draft.isNotBlank() || state.pendingAttachments.isNotEmpty())),
                            language = language,
                            onClick = { if (stop) vm.stop() else send() },
                        )
                    }
                }
            }
        }
    }
    }
    }
    // These are composed outside the Scaffold so they draw over it; each clears its own state on
    // close.
    fullscreenPreview?.let { InlinePreviewFullscreenDialog(it, previewHost) { fullscreenPreview = null } }
    playingVideo?.let { ChatVideoPlayer(vm, it, sessionTitle ?: title ?: chatId) { playingVideo = null } }
    openImage?.let { (owner, image) -> ChatImageViewer(vm, state.messages, owner, image) { openImage = null } }
    ChatMenuWindows(vm, menus, viewport, onNewChat, onOpenDelivered)
}

/** Puts a failed delivery's diagnostic on the clipboard, for a report. */
private fun copyDiagnostic(context: Context, text: String?) {
    // Null or blank diagnostics leave the clipboard untouched.
    if (text.isNullOrBlank()) return
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip goes in as plain text with the label "diagnostic", replacing whatever was on the
    // clipboard.
    clipboard.setPrimaryClip(ClipData.newPlainText("diagnostic", text))
}
