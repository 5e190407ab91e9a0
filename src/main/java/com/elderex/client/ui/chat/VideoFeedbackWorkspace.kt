/*
 * Wraps a video player in a note-taking workspace, using one VideoFeedbackViewModel per video key.
 * The view model is either passed in or built from a file store. Several pieces of shared state
 * are passed as MutableState into helper functions: the editing and reviewing flags, the busy and
 * error state, the pending document and the preview ids. Each action lambda in
 * VideoFeedbackActions sends a user action into one of those helpers or into the view model. When
 * the workspace is neither editing nor reviewing, or has no view model, only the video content is
 * shown; otherwise the video and a notes panel share a layout. Errors from any path appear in one
 * dialog, which can copy diagnostics.
 */
package com.elderex.client.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.elderex.client.data.error.AppError
import com.elderex.client.data.video.VideoNote
import com.elderex.client.ui.localization.localizedMessage

@Composable
fun VideoFeedbackWorkspace(name: String, context: VideoFeedbackContext?, generation: String?, duration: Long, position: () -> Long?, seek: (Long) -> Unit, onAttached: () -> Unit, mode: MutableState<Boolean>? = null, playerPosition: Long = 0L, canMark: Boolean = true, pause: () -> Unit = {}, resume: () -> Unit = {}, playbackEpoch: () -> Long = {0L}, feedbackModel: VideoFeedbackViewModel? = null, imeInsets: WindowInsets = WindowInsets.ime, video: @Composable (() -> Unit, Boolean, Long, Boolean, () -> Unit, VideoAnnotationTimeline) -> Unit) {
    val context2 = androidx.compose.ui.platform.LocalContext.current
    val language = com.elderex.client.ui.localization.LocalAppLanguage.current
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    val fallbackMode = androidx.compose.runtime.saveable.rememberSaveable {
        androidx.compose.runtime.mutableStateOf(false)
    }
    // A mode passed in by the caller overrides the locally saved flag, so the caller can drive
    // editing from outside; otherwise the flag survives configuration changes through
    // rememberSaveable.
    val editing = mode ?: fallbackMode
    val busy = androidx.compose.runtime.remember {
        androidx.compose.runtime.mutableStateOf(false)
    }
    val error = androidx.compose.runtime.remember {
        androidx.compose.runtime.mutableStateOf(null as AppError?)
    }
    val pendingDocument = androidx.compose.runtime.saveable.rememberSaveable {
        androidx.compose.runtime.mutableStateOf(null as String?)
    }
    // The key stays null unless both a context and a generation exist, and the context's
    // downloaded generation wins over the generation argument. With a null key and no injected
    // model, feedback is null and only the plain video is shown.
    val key = if (context != null && generation != null) {
        com.elderex.client.data.video.videoFeedbackKey(context.scope, context.reference, context.downloadedGeneration ?: generation)
    } else null
    // Keyed on the video key, so the preview selection and review flag are reset when another
    // video is opened instead of carrying over.
    val previewIds = androidx.compose.runtime.saveable.rememberSaveable(key) {
        androidx.compose.runtime.mutableStateOf(emptyList<String>())
    }
    val reviewing = androidx.compose.runtime.saveable.rememberSaveable(key) {
        androidx.compose.runtime.mutableStateOf(false)
    }
    // Each key gets its own view model entry ("video-feedback:" plus the key), and the factory is
    // remembered per key. Every instance reads and writes notes under the app's files directory in
    // "video-feedback".
    val feedback = feedbackModel ?: key?.let {
        androidx.lifecycle.viewmodel.compose.viewModel<VideoFeedbackViewModel>(
            key = "video-feedback:$it",
            factory = androidx.compose.runtime.remember(it) {
                object : androidx.lifecycle.ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T =
                        com.elderex.client.ui.chat.VideoFeedbackViewModel(com.elderex.client.data.video.VideoFeedbackStore(java.io.File(context2.filesDir, "video-feedback")), it) as T
                }
            },
        )
    }
    // These holders let callbacks that run later, such as saveNote, read the latest context, key,
    // epoch, editing flag and resume lambda instead of the values captured when the lambda was
    // built.
    val currentDraftContext = androidx.compose.runtime.rememberUpdatedState(context)
    val currentDraftKey = androidx.compose.runtime.rememberUpdatedState(key)
    val currentPlaybackEpoch = androidx.compose.runtime.rememberUpdatedState(playbackEpoch)
    val currentEditingMode = androidx.compose.runtime.rememberUpdatedState(editing.value)
    val currentResume = androidx.compose.runtime.rememberUpdatedState(resume)
    // A fresh state object is created for each key and set to false when that key leaves
    // composition. A callback still holding the old object can therefore see that its page is
    // gone.
    val keyGeneration = androidx.compose.runtime.remember(key) {
        androidx.compose.runtime.mutableStateOf(true)
    }
    // Marks the page for this key as gone so late callbacks can tell.
    androidx.compose.runtime.DisposableEffect(key) {
        onDispose { keyGeneration.value = false }
    }
    val focusManager = androidx.compose.ui.platform.LocalFocusManager.current
    val keyboardController = androidx.compose.ui.platform.LocalSoftwareKeyboardController.current
    // Reruns whenever the local editing flag or the model's editing flag changes. If either is
    // off, focus is cleared and the soft keyboard hidden, so no text field keeps the keyboard open
    // outside editing.
    androidx.compose.runtime.LaunchedEffect(editing.value, feedback?.state?.editing) {
        if (!editing.value || feedback?.state?.editing != true) {
            focusManager.clearFocus()
            keyboardController?.hide()
        }
    }
    // The chosen document uri (null if the picker is cancelled) goes to saveMarkdown together with
    // pendingDocument, which holds the text to write.
    val saveLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        contract = androidx.activity.result.contract.ActivityResultContracts.CreateDocument("text/markdown"),
    ) { uri ->
        saveMarkdown(scope, pendingDocument, context2, language, busy, error, uri)
    }
    val density = androidx.compose.ui.platform.LocalDensity.current
    // Counts the keyboard as visible when its bottom inset is above zero pixels at the current
    // density.
    val imeVisible = imeInsets.getBottom(density) > 0
    val inCompactEditor = editing.value || reviewing.value
    // Back is intercepted only while editing or reviewing. Otherwise the system back action
    // proceeds as usual.
    androidx.activity.compose.BackHandler(enabled = inCompactEditor) {
        back(feedback, imeVisible, focusManager, keyboardController, previewIds, reviewing, editing)
    }
    val notes = feedback?.state?.document?.notes.orEmpty()
    // Sorting by start time, then id, keeps the order stable. For example, notes starting at 5000
    // ms and 2000 ms list as 2000 first, and two notes at the same start are ordered by id.
    val previewNotes = notes.filter { it.id in previewIds.value }.sortedWith(compareBy<VideoNote> { it.startMs }.thenBy { it.id })
    val content: @Composable () -> Unit = {
        VideoFeedbackVideo(video, feedback, editing, pendingDocument, previewIds, focusManager, keyboardController, reviewing, pause, canMark, seek, busy)
    }
    // Padding by the IME inset shrinks the whole workspace above the keyboard.
    Box(Modifier.fillMaxSize().windowInsetsPadding(imeInsets)) {
        if (inCompactEditor && feedback != null) {
            // The lambdas are positional, so their order must match the VideoFeedbackActions
            // parameters exactly.
            val actions = VideoFeedbackActions(
                {
                    // Does nothing when marking is disabled or the player reports no position.
                    // Playback pauses only if the point put the model into editing.
                    if (canMark) {
                        val at = position()
                        if (at != null) {
                            feedback.point(at, duration)
                            if (feedback.state.editing) pause()
                        }
                    }
                },
                {
                    if (canMark) {
                        val at = position()
                        // Unlike point and markEnd, marking a start never pauses, so playback
                        // keeps running until the end is marked.
                        if (at != null) feedback.markStart(at, duration)
                    }
                },
                {
                    if (canMark) {
                        val at = position()
                        if (at != null) {
                            feedback.markEnd(at, duration)
                            if (feedback.state.editing) pause()
                        }
                    }
                },
                feedback::cancelSelection,
                { showSummary(feedback, pause, busy, pendingDocument, focusManager, keyboardController, previewIds, editing, reviewing) },
                {
                    pause()
                    feedback.showDrafts()
                },
                { closePreview(feedback, focusManager, keyboardController, previewIds) },
                { returnToVideo(feedback, focusManager, keyboardController, previewIds, editing, reviewing) },
                { startMarking(feedback, focusManager, keyboardController, previewIds, reviewing, editing) },
                { id ->
                    pause()
                    feedback.resumeDraft(id)
                },
                feedback::text,
                { saveNote(feedback, playbackEpoch, key, duration, focusManager, keyboardController, keyGeneration, currentDraftKey, currentEditingMode, currentPlaybackEpoch, currentResume, editing, reviewing) },
                { closeNote(feedback, key, focusManager, keyboardController, keyGeneration, currentDraftKey) },
                { leaveInput(feedback, focusManager, keyboardController, previewIds, true) },
                { id -> editNote(pause, feedback, previewIds, reviewing, editing, id) },
                feedback::delete,
                feedback::discardDraft,
                { at -> seekToNote(pause, seek, feedback, focusManager, keyboardController, previewIds, editing, reviewing, at) },
                feedback::retry,
                { export(context, feedback, duration, scope, busy, pendingDocument, onAttached, saveLauncher, error, name, generation, context2, currentDraftContext, false) },
                { export(context, feedback, duration, scope, busy, pendingDocument, onAttached, saveLauncher, error, name, generation, context2, currentDraftContext, true) },
            )
            // The notes panel shows when notes are previewed, a note is being edited, a review is
            // open, or the drafts screen is active.
            val showNotes = previewNotes.isNotEmpty() || feedback.state.editing || reviewing.value || feedback.state.screen == VideoFeedbackScreen.DRAFTS
            // The first argument is true only when the keyboard is up while the model is editing.
            VideoFeedbackLayout(imeVisible && feedback.state.editing, showNotes, content) {
                VideoFeedbackNotes(previewNotes, pause, seek, previewIds, actions, feedback, duration, playerPosition, canMark, showNotes, busy, pendingDocument)
            }
        } else {
            content()
        }
    }
    // Dismissing or pressing the confirm button clears the error. Copying diagnostics leaves the
    // dialog open, because that button does not clear the error.
    error.value?.let {
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { error.value = null },
            confirmButton = {
                androidx.compose.material3.TextButton(onClick = { error.value = null }) {
                    androidx.compose.material3.Text(com.elderex.client.ui.localization.localized(language, "返回批注", "Back to notes"))
                }
            },
            dismissButton = {
                androidx.compose.material3.TextButton(onClick = {
                    context2.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("Hermes diagnostics", it.sanitizedDiagnostic()))
                }) {
                    androidx.compose.material3.Text(com.elderex.client.ui.localization.localized(language, "复制诊断", "Copy diagnostics"))
                }
            },
            text = { androidx.compose.material3.Text(it.localizedMessage(language)) },
        )
    }
}
