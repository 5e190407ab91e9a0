/*
 * Finishes a voice dictation once recognition has produced its final text. It stores the
 * recording, then sends the text at once, holds it behind a bot notice, or appends it to the draft
 * and discards the recording. Checks against originKey, made before the first screen writes and
 * again in the error and cleanup paths, keep a result that arrives after the voice session has
 * moved on from overwriting newer state. A failure while storing brings back whatever recording is
 * still stored for the key and raises a retryable storage error.
 */
package com.elderex.client.ui.chat

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.network.ConnectionState
import com.elderex.client.data.voice.VoiceRecording
import com.elderex.client.data.voice.VoiceRecordingStore
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun beginVoiceJob(
    text: String,
    record: VoiceRecording?,
    originKey: String,
    event: VoiceEvent.Final,
    sessionWritable: Boolean,
    vm: ChatViewModel,
    baseDraft: String,
    replay: VoiceRecording?,
    draftAtStart: String,
    language: AppLanguage,
    pendingVoice: MutableState<VoiceRecording?>,
    voiceMode: MutableState<Boolean>,
    voiceProblem: MutableState<AppError?>,
    voiceStore: VoiceRecordingStore,
    currentVoiceKey: State<String>,
    voiceNotice: MutableState<String>,
    voiceReleaseIntent: MutableState<VoiceReleaseAction>,
    preparingAttachments: MutableIntState,
    draft: MutableState<String>,
    composerFocused: MutableState<Boolean>,
    context: Context,
    botNoticeNeeded: State<Boolean>,
    pendingVoiceText: MutableState<String>,
    botNoticeOpen: MutableState<Boolean>,
    onDraftSend: (FirstTurn) -> Unit,
    haptic: HapticFeedback,
    sendToBottomTick: MutableState<Long>,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    voiceStorageBusy: MutableState<Boolean>,
) {
    try {
        // Nothing was recognized: keep the recording pending so it can be retried.
        if (text.isBlank() && record != null) {
            // This check comes before pendingVoice is written, so a stale job cannot replace the
            // recording of a newer session.
            if (currentVoiceKey.value != originKey) return
            pendingVoice.value = record
            voiceMode.value = false
            voiceProblem.value =
                AppError(AppErrorCode.VOICE_EMPTY, retryable = true)
            return
        }
        if (record != null) {
            // The save runs on IO even for a stale job, because the key is only checked after it.
            withContext(Dispatchers.IO) {
                saveVoiceRecording(voiceStore, record, baseDraft, text)
            }
        }
        if (currentVoiceKey.value != originKey) return
        // The pending recording and notice are cleared here, so if a later step throws, the catch
        // block sets pendingVoice from recoverVoiceRecording instead.
        pendingVoice.value = null
        voiceNotice.value = ""
        // Every condition must hold for a direct send. For example, if the user typed while
        // recording, draft.value no longer equals baseDraft, and the text goes into the draft
        // instead. A limited event, an EDIT release, a busy or offline session, or an incomplete
        // record also forces the draft path.
        val canSendVoiceDirectly = !event.limited &&
                voiceReleaseIntent.value != VoiceReleaseAction.EDIT &&
                sessionWritable &&
                vm.connectionState.value is ConnectionState.Connected &&
                !vm.state.value.isGenerating &&
                preparingAttachments.value <= 0 &&
                vm.attachingSessions.value <= 0 &&
                draft.value == baseDraft &&
                (replay == null || draft.value == draftAtStart) &&
                (record == null || record.complete)
        if (canSendVoiceDirectly) {
            // Blank text can only reach here with a null record, because blank text with a
            // recording has already returned above.
            if (text.isBlank()) {
                voiceError(
                    context,
                    language,
                    AppErrorCode.VOICE_EMPTY,
                    false
                )
            } else if (botNoticeNeeded.value) {
                // The text waits in pendingVoiceText while the bot notice is open.
                pendingVoiceText.value = text
                botNoticeOpen.value = true
            } else {
                submitVoice(
                    onDraftSend = onDraftSend,
                    vm = vm,
                    draft = draft,
                    voiceMode = voiceMode,
                    voiceStore = voiceStore,
                    recording = record,
                    preparingAttachments = preparingAttachments,
                    context = context,
                    language = language,
                    haptic = haptic,
                    composerFocused = composerFocused,
                    sendToBottomTick = sendToBottomTick,
                    focusManager = focusManager,
                    keyboardController = keyboardController,
                    text = text,
                )
            }
            // Returning skips the draft path below, so this branch never discards the recording.
            // Only submitVoice receives it.
            return
        }
        if (text.isNotBlank()) {
            // Blank dictation leaves the draft as it is, but the draft is still persisted on the
            // next line.
            draft.value = appendDictation(draft.value, text)
        }
        vm.persistVoiceDraft(draft.value)
        if (record != null) {
            // On the draft path, the recording is dropped once its text has been merged into the
            // draft.
            withContext(Dispatchers.IO) { discardVoiceRecording(voiceStore, record) }
        }
        voiceMode.value = false
        composerFocused.value = true
        // A limited event always gets a notice. Blank text selects the message saying no speech
        // was recognized.
        if (event.limited) {
            voiceNotice.value = if (text.isBlank()) {
                language.localized(
                    "已录满 5 分钟，但没有识别到文字。",
                    "The 5-minute limit was reached, but no speech was recognized."
                )
            } else {
                language.localized(
                    "已录满 5 分钟，文字已放入输入框。",
                    "The 5-minute limit was reached. Text is in the input."
                )
            }
        }
    } catch (error: Exception) {
        // Storage failed: restore whatever recording is still stored for this key.
        if (currentVoiceKey.value == originKey) {
            // Recovery also runs on IO. pendingVoice takes whatever recoverVoiceRecording finds
            // for originKey.
            val recovered = withContext(Dispatchers.IO) {
                recoverVoiceRecording(voiceStore, originKey)
            }
            pendingVoice.value = recovered
            voiceProblem.value =
                AppError(AppErrorCode.VOICE_STORAGE_FAILED, retryable = true)
        }
    } finally {
        // Only the job that still owns the current key clears voiceStorageBusy, so a stale job
        // leaves the flag alone.
        if (currentVoiceKey.value == originKey) {
            voiceStorageBusy.value = false
        }
    }
}
