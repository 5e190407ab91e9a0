/*
 * Drives the composer's hold-to-talk input for one chat screen. press writes a new recording
 * through the store and runs a voice session on it. The session's events update the heard time,
 * the partial words and the listening flag; its Final event hands the words to beginVoiceJob,
 * while a Failed event reloads the kept recording for the recovery card. rememberChatVoice keeps
 * one ChatVoice per view model and refreshes its composition-supplied fields on every composition,
 * and VoiceMicButton turns the finger's path into press, a release intent and release, measured
 * against the circles VoiceTargetCircle lays out. enter and the Final and Failed handlers compare
 * the key an async step began under with currentVoiceKey before touching this chat's state.
 */
package com.elderex.client.ui.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.repository.SessionAccessState
import com.elderex.client.data.voice.VoiceRecording
import com.elderex.client.data.voice.VoiceRecordingStore
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.localization.localizedMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The composer's voice input: hold the microphone to talk, slide onto cancel or edit, release to send or to drop the
 * words into the draft. Every recording is written to [store] under the chat's [currentVoiceKey] while it is
 * recognised, so a failed recognition (or a chat left mid-way) keeps it for the recovery card.
 */
internal class ChatVoice(
    private val vm: ChatViewModel,
    private val store: VoiceRecordingStore,
    private val draft: MutableState<String>,
    private val sendToBottomTick: MutableState<Long>,
    private val context: Context,
    private val scope: CoroutineScope,
) {
    /**
     * The key of the chat now shown. Work that suspends captures the key first and checks it again
     * afterwards, so an old chat's result does not land on the new one.
     */
    val currentVoiceKey = mutableStateOf("")
    /**
     * True from press until recognition has finished (or the recording was cancelled); while it is
     * true, press refuses and the panel shows the recording status.
     */
    val voiceMode = mutableStateOf(false)
    /**
     * The recording the recovery card offers; while it is set, press refuses to start another.
     */
    val pendingVoice = mutableStateOf<VoiceRecording?>(null)
    /** The kept recording was found on opening the chat, not left by a recognition just now. */
    var recovered by mutableStateOf(false)
    val voiceProblem = mutableStateOf<AppError?>(null)
    val voiceNotice = mutableStateOf("")
    /**
     * Updated on every finger move by VoiceMicButton and read by release: CANCEL drops the
     * recording, while SEND and EDIT let recognition finish.
     */
    val voiceReleaseIntent = mutableStateOf(VoiceReleaseAction.SEND)
    /**
     * Set when a Final or Failed event arrives for the chat still shown; the Failed path clears it
     * again once the recovery card is filled.
     */
    val voiceStorageBusy = mutableStateOf(false)
    /**
     * Words held while the bot-origin dialog is open; answerBotNotice takes them and empties this.
     */
    val pendingVoiceText = mutableStateOf("")
    val botNoticeOpen = mutableStateOf(false)
    /**
     * Setting it true makes rememberChatVoice request focus for the composer; the effect fires
     * only when the value changes.
     */
    val composerFocused = mutableStateOf(false)
    /** Attachments the composer is still reading in; words that arrive meanwhile go to the draft. */
    val preparingAttachments: MutableIntState = mutableIntStateOf(0)
    val composerFocus = FocusRequester()
    /**
     * Progress in milliseconds for the panel; totalMs is fixed from the file size on a replay and
     * follows the session's events on a live recording.
     */
    var heardMs by mutableLongStateOf(0L)
    var totalMs by mutableLongStateOf(0L)
    var partial by mutableStateOf("")
    var listening by mutableStateOf(false)
    /**
     * Root-coordinate centres and radii of the cancel and edit circles, rebuilt by the with
     * extension each time one of them is laid out.
     */
    var targets: VoiceTargets? = null
    /**
     * The microphone's top-left in root coordinates; pointer positions are local to the
     * microphone, so they are offset by this before being compared with targets.
     */
    var micOrigin = Offset.Zero
    /**
     * The live voice session. Its event callback compares itself with this field by identity, so
     * events from a session that was replaced or cleared are ignored.
     */
    private var session: DoubaoVoiceSession? = null
    /**
     * True while the finger is down; interrupt acts only then, and transcribe uses it to notice a
     * release that came before the session existed.
     */
    private var holding = false

    /** What the composition supplies; renewed on every composition. */
    lateinit var language: AppLanguage
    /**
     * Reassigned on every composition by rememberChatVoice, and only read by methods that run
     * after that; a lateinit read before its first assignment throws.
     */
    lateinit var haptic: HapticFeedback
    lateinit var focusManager: FocusManager
    var keyboardController: SoftwareKeyboardController? = null
    lateinit var onDraftSend: (FirstTurn) -> Unit
    lateinit var botNoticeNeeded: State<Boolean>

    /** Another chat: a live recording of the last one ends (kept), and this chat's kept recording shows. */
    suspend fun enter(key: String) {
        // The previous chat's live session ends before the key changes.
        session?.release()
        currentVoiceKey.value = key
        // A job of the last chat leaves its busy flag to this one.
        voiceStorageBusy.value = false
        voiceMode.value = false
        voiceProblem.value = null
        voiceNotice.value = ""
        // The lookup runs on IO, and any failure becomes null. After the suspension, the key check
        // drops the result if another enter has switched chats meanwhile.
        val kept = withContext(Dispatchers.IO) { runCatching { recoverVoiceRecording(store, key) }.getOrNull() }
        if (currentVoiceKey.value == key) {
            pendingVoice.value = kept
            recovered = kept != null
        }
    }

    /** The finger went down on the microphone. */
    fun press() {
        // press is ignored while a session is live, voice mode is on, a kept recording waits on
        // its card, or a storage job runs. A second finger-down during recognition therefore
        // starts nothing.
        if (session != null || voiceMode.value || pendingVoice.value != null || voiceStorageBusy.value) return
        holding = true
        targets = null
        voiceReleaseIntent.value = VoiceReleaseAction.SEND
        // The key is captured before the launch, so the recording belongs to the chat where the
        // press happened even if the chat changes while store.begin runs.
        val origin = currentVoiceKey.value
        voiceMode.value = true
        scope.launch {
            val record = try {
                withContext(Dispatchers.IO) { store.begin(origin) }
            } catch (e: Exception) {
                // If store.begin fails, no session starts; voice mode is turned off and a
                // retryable storage error shows in the panel.
                voiceMode.value = false
                voiceProblem.value = AppError(AppErrorCode.VOICE_STORAGE_FAILED, retryable = true)
                return@launch
            }
            // A null replay means the live microphone is used.
            transcribe(record, null, origin)
        }
    }

    /** The finger lifted: cancel drops the recording, send and edit let it be recognised to the end. */
    fun release() {
        // holding is cleared before the session check. If the finger lifts while store.begin is
        // still running, session is null and this returns; transcribe then sees holding false and
        // calls release on the new session itself.
        holding = false
        val live = session ?: return
        // Cancel clears session and voice mode at once; a plain release leaves both set, and the
        // Final or Failed event clears them later.
        if (voiceReleaseIntent.value == VoiceReleaseAction.CANCEL) {
            live.cancel()
            session = null
            voiceMode.value = false
        } else {
            live.release()
        }
        listening = false
    }

    /** The app went to the background mid-recording: what was said goes into the draft, nothing is sent. */
    fun interrupt() {
        // Only a held recording is ended, and it goes to the draft through EDIT. A second
        // lifecycle event (ON_STOP after ON_PAUSE) finds holding false and does nothing.
        if (holding) {
            voiceReleaseIntent.value = VoiceReleaseAction.EDIT
            release()
        }
    }

    /**
     * A retry recognises the stored audio again with SEND, so the words are sent as with a normal
     * release.
     */
    fun retry(record: VoiceRecording) {
        voiceReleaseIntent.value = VoiceReleaseAction.SEND
        scope.launch { transcribe(record, record, currentVoiceKey.value) }
    }

    /** A recording with text puts it back in the draft; one without is recognised into the draft. */
    fun transcribe(record: VoiceRecording) {
        val text = record.text
        // A recording without text is recognised again as a replay with EDIT, so the words end in
        // the draft rather than being sent.
        if (text == null) {
            voiceReleaseIntent.value = VoiceReleaseAction.EDIT
            scope.launch { transcribe(record, record, currentVoiceKey.value) }
            return
        }
        // Text already on the recording is appended to the draft, synced to the view model, and
        // the recording is discarded before the composer asks for focus.
        draft.value = appendDictation(draft.value, text)
        vm.onDraftChanged(draft.value)
        discard(record)
        composerFocused.value = true
    }

    fun discard(record: VoiceRecording) {
        // The card and the problem clear at once; removal from the store runs on IO, and a failure
        // there is ignored.
        pendingVoice.value = null
        voiceProblem.value = null
        scope.launch { withContext(Dispatchers.IO) { runCatching { discardVoiceRecording(store, record) } } }
    }

    private suspend fun transcribe(record: VoiceRecording, replay: VoiceRecording?, origin: String) {
        // The draft at the start is captured, and it is what beginVoiceJob receives as both
        // baseDraft and draftAtStart, even if the user types during recognition.
        val baseDraft = draft.value
        voiceMode.value = true
        voiceProblem.value = null
        voiceNotice.value = ""
        partial = ""
        heardMs = 0L
        // A replay's length comes from its stored size: a 64,000-byte recording gives a totalMs of
        // 2,000, so the panel reads 0/2s at the start.
        totalMs = replay?.let { it.bytes / 32L } ?: 0L
        listening = replay == null
        // live is declared before it is assigned so that its own callback can compare session with
        // it.
        lateinit var live: DoubaoVoiceSession
        live = DoubaoVoiceSession(store, record, replay == null, vm.gatewayForVoice) { event ->
            if (session === live) onEvent(event, live, record, replay, origin, baseDraft)
        }
        // session is set before the holding check below, so release finds the session there.
        session = live
        // Released before the recording could begin.
        if (replay == null && !holding) release()
        // Once run returns, session is cleared only if it still holds this session, so a session
        // started later is left alone.
        live.run()
        if (session === live) session = null
    }

    private fun onEvent(event: VoiceEvent, live: DoubaoVoiceSession, record: VoiceRecording, replay: VoiceRecording?, origin: String, baseDraft: String) {
        when (event) {
            VoiceEvent.Started -> Unit
            is VoiceEvent.Progress -> {
                heardMs = event.sentMs
                // On a replay the total stays at the value taken from the file size.
                if (replay == null) totalMs = event.totalMs
            }
            is VoiceEvent.Partial -> partial = event.text
            VoiceEvent.LimitReached -> {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                // At the limit the phone vibrates and listening ends, so the panel switches from
                // the release targets to the recognising status.
                listening = false
            }
            is VoiceEvent.Degraded -> voiceNotice.value = failureText(event.reason, language)
            is VoiceEvent.Final -> {
                // session is cleared first, so any later event from live fails the identity check
                // and is dropped. voiceMode stays true until beginVoiceJob returns, which keeps
                // press refusing meanwhile.
                session = null
                if (currentVoiceKey.value == origin) voiceStorageBusy.value = true
                scope.launch {
                    // The recording is reloaded by id on IO so the job gets its current stored
                    // form; a failed load passes null.
                    val kept = withContext(Dispatchers.IO) { runCatching { store.load(record.id) }.getOrNull() }
                    beginVoiceJob(
                        text = event.text, record = kept, originKey = origin, event = event,
                        sessionWritable = vm.sessionAccessState.value != SessionAccessState.OWNED_ELSEWHERE,
                        vm = vm, baseDraft = baseDraft, replay = replay, draftAtStart = baseDraft, language = language,
                        pendingVoice = pendingVoice, voiceMode = voiceMode, voiceProblem = voiceProblem, voiceStore = store,
                        currentVoiceKey = currentVoiceKey, voiceNotice = voiceNotice, voiceReleaseIntent = voiceReleaseIntent,
                        preparingAttachments = preparingAttachments, draft = draft, composerFocused = composerFocused,
                        context = context, botNoticeNeeded = botNoticeNeeded, pendingVoiceText = pendingVoiceText,
                        botNoticeOpen = botNoticeOpen, onDraftSend = onDraftSend, haptic = haptic,
                        sendToBottomTick = sendToBottomTick, focusManager = focusManager,
                        keyboardController = keyboardController, voiceStorageBusy = voiceStorageBusy,
                    )
                    // Voice mode ends only after the job has finished, whatever chat is shown by
                    // then.
                    voiceMode.value = false
                }
            }
            is VoiceEvent.Failed -> {
                session = null
                if (currentVoiceKey.value == origin) voiceStorageBusy.value = true
                scope.launch {
                    // The recording stays for the recovery card: sent again, recognised into the draft, or dropped.
                    val kept = withContext(Dispatchers.IO) { runCatching { recoverVoiceRecording(store, origin) }.getOrNull() }
                    if (currentVoiceKey.value == origin) {
                        voiceMode.value = false
                        pendingVoice.value = kept
                        // recovered is false because the card comes from this recognition, not
                        // from opening the chat.
                        recovered = false
                        // A storage failure shows as a retryable error; other reasons show as a
                        // notice from failureText.
                        if (event.reason == VoiceFailure.STORAGE) voiceProblem.value = AppError(AppErrorCode.VOICE_STORAGE_FAILED, retryable = true)
                        else voiceNotice.value = failureText(event.reason, language)
                        voiceStorageBusy.value = false
                    }
                }
            }
        }
    }

    /** The held words after the bot-origin notice: sent, or (dismissed) put in the draft. */
    fun answerBotNotice(send: Boolean) {
        // The held words are taken and the dialog closed before acting, so a second answer finds
        // blank text and returns.
        val text = pendingVoiceText.value
        pendingVoiceText.value = ""
        botNoticeOpen.value = false
        if (text.isBlank()) return
        scope.launch {
            if (send) {
                // No recording is passed, so submitVoice deletes no file here.
                submitVoice(
                    onDraftSend = onDraftSend, vm = vm, draft = draft, voiceMode = voiceMode, voiceStore = store,
                    recording = null, preparingAttachments = preparingAttachments, context = context, language = language,
                    haptic = haptic, composerFocused = composerFocused, sendToBottomTick = sendToBottomTick,
                    focusManager = focusManager, keyboardController = keyboardController, text = text,
                )
            } else {
                // Dismissing the dialog keeps the words: they are appended to the draft and synced
                // to the view model.
                draft.value = appendDictation(draft.value, text)
                vm.onDraftChanged(draft.value)
            }
        }
    }
}

/** The voice state of a chat screen, renewed with the composition's language, focus and send callback. */
@Composable
internal fun rememberChatVoice(
    vm: ChatViewModel,
    voiceKey: String,
    draft: MutableState<String>,
    sendToBottomTick: MutableState<Long>,
    onDraftSend: (FirstTurn) -> Unit,
): ChatVoice {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // One ChatVoice per view model. The store is built on the application context, and draft,
    // tick, context and scope are fixed at creation.
    val voice = remember(vm) {
        ChatVoice(vm, VoiceRecordingStore(context.applicationContext), draft, sendToBottomTick, context, scope)
    }
    // These fields are refreshed on every composition, so later callbacks use the current
    // language, focus handlers, send callback and bot-notice state.
    voice.language = LocalAppLanguage.current
    voice.haptic = LocalHapticFeedback.current
    voice.focusManager = LocalFocusManager.current
    voice.keyboardController = LocalSoftwareKeyboardController.current
    voice.onDraftSend = onDraftSend
    voice.botNoticeNeeded = vm.botNoticeNeeded.collectAsStateWithLifecycle()
    // Each new key (profile and chat) runs enter, which ends the old session and loads the kept
    // recording.
    LaunchedEffect(voiceKey) { voice.enter(voiceKey) }
    LaunchedEffect(voice.composerFocused.value) {
        // requestFocus can throw when the requester is not yet attached to the text field; that
        // failure is swallowed and the flag stays true.
        if (voice.composerFocused.value) runCatching { voice.composerFocus.requestFocus() }
    }
    // Leaving the app mid-recording ends it into the draft rather than recording on in the background.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Pausing or stopping the lifecycle ends a held recording into the draft. The disposable runs
    // when the owner changes or the screen leaves composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) voice.interrupt()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    return voice
}

/** The microphone: hold to talk. Asks for the microphone permission first when the app lacks it. */
@Composable
internal fun VoiceMicButton(voice: ChatVoice, enabled: Boolean) {
    val language = LocalAppLanguage.current
    val context = LocalContext.current
    // A denial shows the microphone toast. A grant starts nothing, because the gesture that asked
    // has already ended, so the user presses again.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) Toast.makeText(context, failureText(VoiceFailure.MICROPHONE, language), Toast.LENGTH_SHORT).show()
    }
    val density = androidx.compose.ui.platform.LocalDensity.current
    // The margins are converted to pixels because finger positions and target bounds are in
    // pixels.
    val hitMargin = with(density) { 8.dp.toPx() }
    val exitMargin = with(density) { 24.dp.toPx() }
    val label = localized(language, "按住说话", "Hold to talk")
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier.size(48.dp)
            .semantics { contentDescription = label }
            .onGloballyPositioned { voice.micOrigin = it.boundsInRoot().topLeft }
            .pointerInput(voice, enabled) {
                // The handler restarts when enabled changes; a disabled button returns at once and
                // reacts to no gesture.
                if (!enabled) return@pointerInput
                awaitEachGesture {
                    val down = awaitFirstDown()
                    // Permission is checked on every gesture; without it, the request opens and
                    // the rest of this gesture is ignored.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        permission.launch(Manifest.permission.RECORD_AUDIO)
                        return@awaitEachGesture
                    }
                    voice.press()
                    do {
                        // Only the first finger is tracked; if its change is missing from an
                        // event, the loop ends and the recording is released.
                        val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                        // For example, with the button at (300, 1800) and the finger at (10, -200)
                        // inside it, the finger is at (310, 1600) in root coordinates, where the
                        // targets are measured.
                        val finger = voice.micOrigin + change.position
                        // The intent is recomputed on every move from the finger, the measured
                        // targets, both margins and the intent so far.
                        voice.voiceReleaseIntent.value = voiceReleaseAction(
                            finger.x, finger.y, voice.targets, hitMargin, voice.voiceReleaseIntent.value, exitMargin,
                        )
                        // Consuming each change keeps parent scrollables from taking the drag.
                        change.consume()
                    } while (change.pressed)
                    // Reached when the finger lifts or its change is lost, so every press that
                    // started is released.
                    voice.release()
                }
            },
    ) {
        Icon(
            Icons.Rounded.Mic, null,
            tint = if (enabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
        )
    }
}

/**
 * Above the composer: while recording, the cancel and edit targets with what was heard; otherwise the recovery card
 * of a kept recording, and the last voice notice or problem.
 */
@Composable
internal fun VoicePanel(voice: ChatVoice, canSend: Boolean) {
    val language = LocalAppLanguage.current
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (voice.voiceMode.value) {
            val intent = voice.voiceReleaseIntent.value
            // The seconds use integer division: 2,500 heard of 6,400 ms reads "Recognising ·
            // 2/6s". After release, listening is false and the recognising line shows whatever the
            // intent was.
            val status = when {
                intent == VoiceReleaseAction.CANCEL && voice.listening -> localized(language, "松手取消", "Release to cancel")
                intent == VoiceReleaseAction.EDIT && voice.listening -> localized(language, "松手放入输入框", "Release to edit")
                voice.listening -> localized(language, "松手发送 · ${voice.heardMs / 1000} 秒", "Release to send · ${voice.heardMs / 1000}s")
                else -> localized(language, "正在识别 · ${voice.heardMs / 1000}/${voice.totalMs / 1000} 秒", "Recognising · ${voice.heardMs / 1000}/${voice.totalMs / 1000}s")
            }
            Text(status, style = MaterialTheme.typography.labelLarge)
            if (voice.partial.isNotBlank()) Text(voice.partial, style = MaterialTheme.typography.bodyMedium)
            // The circles exist only while listening, and each reports its position when laid out.
            if (voice.listening) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    VoiceTargetCircle(VoiceReleaseAction.CANCEL, intent, localized(language, "取消", "Cancel"), voice)
                    VoiceTargetCircle(VoiceReleaseAction.EDIT, intent, localized(language, "编辑", "Edit"), voice)
                }
            }
        }
        voice.pendingVoice.value?.let { record ->
            VoiceRecoveryCard(
                recording = record, recovered = voice.recovered, language = language,
                busy = voice.voiceStorageBusy.value || voice.voiceMode.value, canSend = canSend,
                onRetry = { voice.retry(record) }, onTranscribe = { voice.transcribe(record) }, onDiscard = { voice.discard(record) },
            )
        }
        voice.voiceProblem.value?.let { Text(it.localizedMessage(language), color = MaterialTheme.colorScheme.error) }
        voice.voiceNotice.value.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        // Dismissing the dialog counts as keeping the words in the draft, the same as its dismiss
        // button.
        if (voice.botNoticeOpen.value) {
            androidx.compose.material3.AlertDialog(
                onDismissRequest = { voice.answerBotNotice(send = false) },
                text = { Text(localized(language, "这个会话来自机器人平台，消息也会发到那里。", "This chat came from a bot platform; the message goes there too.")) },
                confirmButton = { androidx.compose.material3.TextButton({ voice.answerBotNotice(send = true) }) { Text(localized(language, "发送", "Send")) } },
                dismissButton = { androidx.compose.material3.TextButton({ voice.answerBotNotice(send = false) }) { Text(localized(language, "放入输入框", "Keep in draft")) } },
            )
        }
    }
}

/** One release target; its place on screen is where the gesture's finger is measured against. */
@Composable
private fun VoiceTargetCircle(action: VoiceReleaseAction, intent: VoiceReleaseAction, label: String, voice: ChatVoice) {
    Surface(
        shape = CircleShape,
        color = if (action == intent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceContainerHigh,
        modifier = Modifier.size(64.dp).onGloballyPositioned { voice.targets = voice.targets.with(action, it) },
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            Icon(if (action == VoiceReleaseAction.CANCEL) Icons.Rounded.Close else Icons.Rounded.Edit, null)
            Text(label, style = MaterialTheme.typography.labelSmall)
        }
    }
}

private fun VoiceTargets?.with(action: VoiceReleaseAction, at: LayoutCoordinates): VoiceTargets {
    val bounds = at.boundsInRoot()
    // A target is the centre of the circle's root bounds, with half its width as the radius.
    val target = VoiceTarget(action, bounds.center.x, bounds.center.y, bounds.width / 2)
    // A circle not yet measured gets a NaN centre and a zero radius, so it has no real position
    // until its own layout reports one.
    val blank = VoiceTarget(action, Float.NaN, Float.NaN, 0f)
    // Only the slot of the measured action changes; the other keeps its earlier value, or the
    // blank when there is none.
    return if (action == VoiceReleaseAction.CANCEL) VoiceTargets(target, this?.edit ?: blank.copy(action = VoiceReleaseAction.EDIT))
    else VoiceTargets(this?.cancel ?: blank.copy(action = VoiceReleaseAction.CANCEL), target)
}

/** What the user reads when recognition stopped for [reason]. */
private fun failureText(reason: VoiceFailure, language: AppLanguage): String = when (reason) {
    VoiceFailure.MICROPHONE -> localized(language, "无法使用麦克风", "The microphone isn't available")
    VoiceFailure.CONNECTION -> localized(language, "无法连接语音识别，录音已保留", "Couldn't reach speech recognition. The recording is kept")
    VoiceFailure.DISCONNECTED -> localized(language, "语音识别连接中断，录音已保留", "Speech recognition disconnected. The recording is kept")
    VoiceFailure.RECOGNITION -> localized(language, "语音识别失败，录音已保留", "Speech recognition failed. The recording is kept")
    VoiceFailure.TIMEOUT -> localized(language, "语音识别连接超时，录音已保留", "Speech recognition took too long to connect. The recording is kept")
    VoiceFailure.FINAL_TIMEOUT -> localized(language, "识别结果超时，录音已保留", "The recognised text didn't arrive. The recording is kept")
    VoiceFailure.STORAGE -> localized(language, "录音无法保存", "The recording couldn't be saved")
}

/** Sends dictated words (after what the composer already holds) as the chat's next turn, or as a new chat's first. */
internal suspend fun submitVoice(
    onDraftSend: (FirstTurn) -> Unit,
    vm: ChatViewModel,
    draft: MutableState<String>,
    voiceMode: MutableState<Boolean>,
    voiceStore: VoiceRecordingStore,
    recording: VoiceRecording?,
    preparingAttachments: MutableIntState,
    context: Context,
    language: AppLanguage,
    haptic: HapticFeedback,
    composerFocused: MutableState<Boolean>,
    sendToBottomTick: MutableState<Long>,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    text: String,
) {
    // The message is the current draft followed by the dictated words, joined as in
    // appendDictation.
    val message = appendDictation(draft.value, text)
    // && short-circuits: while any attachment is still being prepared, nothing is sent and neither
    // onDraftSend nor vm.send is called. In a local draft, the turn goes to onDraftSend with the
    // pending attachments and counts as sent.
    val sent = preparingAttachments.intValue <= 0 && if (vm.localDraft) {
        onDraftSend(FirstTurn(message, vm.state.value.pendingAttachments))
        true
    } else vm.send(message)
    // Voice mode ends whether or not the message was sent.
    voiceMode.value = false
    if (sent) {
        // A sent message clears the composer, vibrates, scrolls the list down, and hides the
        // keyboard with focus.
        draft.value = ""
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        sendToBottomTick.value += 1
        focusManager.clearFocus()
        keyboardController?.hide()
        composerFocused.value = false
    } else {
        // Not sent: the words wait in the composer instead of being lost.
        draft.value = message
        vm.onDraftChanged(message)
        voiceError(context, language, AppErrorCode.MESSAGE_SEND_FAILED, true)
        composerFocused.value = true
    }
    // The recording is deleted after either outcome; on failure the words are already in the
    // draft.
    if (recording != null) withContext(Dispatchers.IO) { discardVoiceRecording(voiceStore, recording) }
}

/** Keeps the recognised [text] with the recording (its audio then goes), so a turn lost before sending can be restored. */
internal fun saveVoiceRecording(store: VoiceRecordingStore, record: VoiceRecording, baseDraft: String, text: String) {
    store.handoff(record.id, text, baseDraft)
}

/**
 * Removes the recording by its id.
 */
internal fun discardVoiceRecording(store: VoiceRecordingStore, record: VoiceRecording) = store.remove(record.id)

/** The newest recording kept for the chat of [key], if any. */
internal fun recoverVoiceRecording(store: VoiceRecordingStore, key: String): VoiceRecording? = store.list(key).firstOrNull()

internal fun voiceError(context: Context, language: AppLanguage, code: AppErrorCode, retryable: Boolean) {
    // A short toast with the error's text in the given language.
    Toast.makeText(context, AppError(code, retryable).localizedMessage(language), Toast.LENGTH_SHORT).show()
}

/** The draft with dictated [text] after it, a space between unless the draft is empty or already ends in one. */
internal fun appendDictation(draft: String, text: String): String {
    // Dictated words are trimmed first; blank words leave the draft unchanged.
    val words = text.trim()
    return when {
        words.isEmpty() -> draft
        // A blank draft is replaced, not kept: "   " with "ok" gives "ok".
        draft.isBlank() -> words
        // "hi\n" with "ok" gives "hi\nok", and "hello" with " world " gives "hello world".
        draft.last().isWhitespace() -> draft + words
        else -> "$draft $words"
    }
}
