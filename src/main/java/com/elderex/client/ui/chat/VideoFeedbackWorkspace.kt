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
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.error.videoFeedbackError
import com.elderex.client.data.video.VideoFeedbackDocument
import com.elderex.client.data.video.VideoNote
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localizedMessage
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
internal fun VideoFeedbackWorkspace(name: String, context: VideoFeedbackContext?, generation: String?, duration: Long, position: () -> Long?, seek: (Long) -> Unit, onAttached: () -> Unit, mode: MutableState<Boolean>? = null, playerPosition: Long = 0L, canMark: Boolean = true, pause: () -> Unit = {}, resume: () -> Unit = {}, playbackEpoch: () -> Long = {0L}, feedbackModel: VideoFeedbackViewModel? = null, imeInsets: WindowInsets = WindowInsets.ime, video: @Composable ((() -> Unit)?, Boolean, Long?, Boolean, (() -> Unit)?, VideoAnnotationTimeline) -> Unit) {
    val androidContext = androidx.compose.ui.platform.LocalContext.current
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
                        com.elderex.client.ui.chat.VideoFeedbackViewModel(com.elderex.client.data.video.VideoFeedbackStore(java.io.File(androidContext.filesDir, "video-feedback")), it) as T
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
    androidx.compose.runtime.DisposableEffect(key) { VideoFeedbackMountedDisposable(keyGeneration) }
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
        saveMarkdown(scope, pendingDocument, androidContext, language, busy, error, uri)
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
                { export(context, feedback, duration, scope, busy, pendingDocument, onAttached, saveLauncher, error, name, generation, androidContext, currentDraftContext, false) },
                { export(context, feedback, duration, scope, busy, pendingDocument, onAttached, saveLauncher, error, name, generation, androidContext, currentDraftContext, true) },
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
                    androidContext.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText("Hermes diagnostics", it.sanitizedDiagnostic()))
                }) {
                    androidx.compose.material3.Text(com.elderex.client.ui.localization.localized(language, "复制诊断", "Copy diagnostics"))
                }
            },
            text = { androidx.compose.material3.Text(it.localizedMessage(language)) },
        )
    }
}

/*
 * Handles the export and navigation actions of the video feedback screen, working on Compose state
 * holders that the caller passes in rather than owning any state itself. Export runs in a
 * coroutine that writes the document to a file on the IO dispatcher. The file is then either
 * attached to the conversation or handed to a save launcher, whose result arrives in saveMarkdown,
 * which copies it to the chosen Uri and deletes it. Together, busy and pendingSave block a second
 * export while one is running or a save picker is open. The navigation actions all do nothing
 * while the view model reports committing, and most clear input through leaveInput before changing
 * the editing and reviewing flags.
 */

// Actions of the video feedback workspace: saving an exported file, leaving input, returning to
// the video, showing the summary, starting to mark, going back and exporting.

private fun saveMarkdown(
    scope: CoroutineScope,
    pendingSave: MutableState<String?>,
    androidContext: Context,
    language: AppLanguage,
    busy: MutableState<Boolean>,
    exportError: MutableState<AppError?>,
    uri: Uri?,
) {
    // The path is read and pendingSave is cleared first, so the export guard is released even when
    // the picker is dismissed.
    val output = pendingSave.value?.let(::File)
    pendingSave.value = null
    if (uri == null) {
        // The picker was dismissed, so the exported file is no longer needed.
        output?.delete()
        return
    }
    // Copying runs in a launched coroutine, and save deletes the file afterwards whether the copy
    // succeeds or fails.
    scope.launch { saveVideoFeedbackNotes(androidContext, language, output, busy, uri, exportError) }
}

private fun export(
    context: VideoFeedbackContext?,
    viewModel: VideoFeedbackViewModel?,
    duration: Long,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    pendingSave: MutableState<String?>,
    onAttached: () -> Unit,
    saveLauncher: ManagedActivityResultLauncher<String, Uri?>,
    exportError: MutableState<AppError?>,
    name: String,
    generation: String?,
    androidContext: Context,
    currentContext: State<VideoFeedbackContext?>,
    attach: Boolean,
) {
    // A running export and an open save picker both block a new export, so only one exported file
    // is in flight at a time.
    if (busy.value || pendingSave.value != null) {
        return
    }
    val info = context ?: return
    // The export names the version of the video it was written against; without one there is no export.
    val version = generation ?: return
    val document = viewModel?.state?.document ?: return
    val snapshotDuration = duration
    // busy is set before launching so that a second tap before the coroutine starts hits the guard
    // above; the coroutine sets it again before doing its work.
    busy.value = true
    scope.launch {
        busy.value = true
        exportError.value = null
        // output holds the file that finally must delete, and each success path sets it back to
        // null once another party owns the file.
        var output: File? = null
        try {
            val exported =
                withContext(Dispatchers.IO) {
                    exportVideoFeedback(
                        name,
                        info,
                        snapshotDuration,
                        document,
                        version,
                        androidContext,
                    )
                }
            output = exported
            if (attach) {
                // Only attach when the conversation that started the export is still shown.
                val attached =
                    if (currentContext.value?.scope == info.scope) {
                        currentContext.value?.attach?.invoke(exported)
                    } else {
                        AppError(
                            AppErrorCode.VIDEO_NOTES_EXPORT,
                            ready = true,
                            cause = "video_notes_attach_scope",
                        )
                    }
                // A non-null result is an error, and the file is then deleted in finally; null
                // counts as success, so output is cleared and onAttached runs.
                if (attached != null) {
                    exportError.value = attached
                } else {
                    output = null
                    onAttached()
                }
            } else {
                // The path is stored before the picker opens so onSaveResult can find the file,
                // and the exported file name is offered as the suggested name.
                pendingSave.value = exported.path
                try {
                    saveLauncher.launch(exported.name)
                } catch (error: Exception) {
                    pendingSave.value = null
                    throw error
                }
                output = null
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            exportError.value = videoFeedbackError(error, true)
        } finally {
            output?.delete()
            busy.value = false
        }
    }
}

private fun exportVideoFeedback(
    name: String,
    info: VideoFeedbackContext,
    duration: Long,
    document: VideoFeedbackDocument,
    generation: String,
    androidContext: Context,
): File = exportVideoFeedbackFile(name, info, duration, document, generation, androidContext)

private fun leaveInput(
    viewModel: VideoFeedbackViewModel?,
    focus: FocusManager,
    keyboard: SoftwareKeyboardController?,
    previewIds: MutableState<List<String>>,
    keepEmpty: Boolean = false,
) {
    // While a commit is in progress nothing changes. Otherwise previews are cleared, focus and
    // keyboard are dropped, and the view model goes back to its tools, with keepEmpty passed
    // straight through.
    if (viewModel?.state?.committing == true) {
        return
    }
    previewIds.value = emptyList()
    focus.clearFocus()
    keyboard?.hide()
    viewModel?.returnToTools(keepEmpty)
}

private fun returnToVideo(
    viewModel: VideoFeedbackViewModel?,
    focus: FocusManager,
    keyboard: SoftwareKeyboardController?,
    previewIds: MutableState<List<String>>,
    editing: MutableState<Boolean>,
    reviewing: MutableState<Boolean>,
) {
    if (viewModel?.state?.committing == true) {
        return
    }
    // Leaves input first, then turns off both marking and reviewing so the plain video is shown.
    leaveInput(viewModel, focus, keyboard, previewIds)
    editing.value = false
    reviewing.value = false
}

private fun showSummary(
    viewModel: VideoFeedbackViewModel?,
    pause: () -> Unit,
    busy: MutableState<Boolean>,
    pendingSave: MutableState<String?>,
    focus: FocusManager,
    keyboard: SoftwareKeyboardController?,
    previewIds: MutableState<List<String>>,
    editing: MutableState<Boolean>,
    reviewing: MutableState<Boolean>,
) {
    if (viewModel?.state?.committing == true ||
        busy.value ||
        pendingSave.value != null
    ) {
        return
    }
    leaveInput(viewModel, focus, keyboard, previewIds)
    editing.value = false
    // Review is entered only when the document has at least one note; with no notes, reviewing
    // ends false and playback is not paused.
    reviewing.value = viewModel != null &&
        viewModel.state != null &&
        viewModel.state!!.document?.notes?.isNotEmpty() == true
    if (reviewing.value) {
        pause()
        viewModel?.showList()
    }
}

private fun startMarking(
    viewModel: VideoFeedbackViewModel?,
    focus: FocusManager,
    keyboard: SoftwareKeyboardController?,
    previewIds: MutableState<List<String>>,
    reviewing: MutableState<Boolean>,
    editing: MutableState<Boolean>,
) {
    if (viewModel?.state?.committing == true) {
        return
    }
    leaveInput(viewModel, focus, keyboard, previewIds)
    reviewing.value = false
    editing.value = true
}

private fun back(
    viewModel: VideoFeedbackViewModel?,
    keyboardVisible: Boolean,
    focus: FocusManager,
    keyboard: SoftwareKeyboardController?,
    previewIds: MutableState<List<String>>,
    reviewing: MutableState<Boolean>,
    editing: MutableState<Boolean>,
) {
    if (viewModel?.state?.committing == true) {
        return
    }
    // Back closes one layer per press: open previews first, then the keyboard, then review mode,
    // then any screen other than TOOLS, and finally TOOLS returns to the video.
    if (previewIds.value.isNotEmpty()) {
        previewIds.value = emptyList()
        return
    }
    val screen = viewModel?.state?.screen
    if (keyboardVisible) {
        focus.clearFocus()
        keyboard?.hide()
    } else {
        if (reviewing.value) {
            returnToVideo(viewModel, focus, keyboard, previewIds, editing, reviewing)
        } else {
            if (screen != VideoFeedbackScreen.TOOLS) {
                leaveInput(viewModel, focus, keyboard, previewIds)
            } else {
                returnToVideo(viewModel, focus, keyboard, previewIds, editing, reviewing)
            }
        }
    }
}

/*
 * Measures the panel first and gives the video whatever space is left, so the panel's size decides
 * the split; the policy is a custom measure policy over exactly two children in the order video,
 * then panel.
 */
// Places the video and the feedback panel side by side in landscape, or stacked in portrait.
// In editor-only mode the video gets no space and the panel fills the whole area.
@Composable
private fun VideoFeedbackLayout(
    editorOnly: Boolean,
    expanded: Boolean,
    video: @Composable () -> Unit,
    panel: @Composable () -> Unit
) {
    // Keying on both flags rebuilds the policy when either changes, since the measure code
    // captures their values.
    val policy = remember(editorOnly, expanded) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(children: List<androidx.compose.ui.layout.Measurable>, constraints: Constraints): MeasureResult {
                val maxWidth = constraints.maxWidth
                val maxHeight = constraints.maxHeight
                // A square area counts as portrait.
                val isLandscape = maxWidth > maxHeight
                val panelWidth = if (!editorOnly && isLandscape) {
                    // For example, at 1000 by 600 px and density 1, the panel gets min(500, 420) =
                    // 420 px and the video 580 px.
                    minOf(maxWidth / 2, 420.dp.roundToPx())
                } else {
                    maxWidth
                }
                val panelConstraints = if (editorOnly || isLandscape) {
                    Constraints.fixed(panelWidth, maxHeight)
                } else if (expanded) {
                    Constraints.fixed(maxWidth, (maxHeight * 0.68f).toInt())
                } else {
                    // The collapsed portrait panel picks its own height, up to 58% of the area,
                    // and the video takes the remaining height.
                    Constraints(minWidth = maxWidth, maxWidth = maxWidth, minHeight = 0, maxHeight = (maxHeight * 0.58f).toInt())
                }
                // The panel is measured before the video because the portrait video height depends
                // on panelPlaceable.height.
                val panelPlaceable = children[1].measure(panelConstraints)
                val videoWidth = if (editorOnly) 0 else if (isLandscape) maxWidth - panelWidth else maxWidth
                val videoHeight = if (editorOnly) 0 else if (isLandscape) maxHeight else maxHeight - panelPlaceable.height
                val videoPlaceable = children[0].measure(Constraints.fixed(videoWidth, videoHeight))
                return layout(maxWidth, maxHeight) {
                    videoPlaceable.placeRelative(0, 0)
                    // In landscape the panel sits right of the video, and in portrait it sits
                    // below it; in editor-only mode it sits at the origin.
                    panelPlaceable.placeRelative(if (!editorOnly && isLandscape) videoWidth else 0, if (!editorOnly && !isLandscape) videoHeight else 0)
                }
            }
        }
    }
    // Each slot is clipped so that its content cannot draw over the neighbouring slot.
    Layout(content = {
        Box(Modifier.clipToBounds()) { video() }
        Box(Modifier.clipToBounds()) { panel() }
    }, modifier = Modifier.fillMaxSize(), measurePolicy = policy)
}

// The workspace's own pieces: the video slot with its annotation callbacks and timeline, the notes
// side (a preview of the picked notes, else the panel), and the note actions the panel sends.

/**
 * Fills the caller's video slot: the annotate toggle (the summary while marking, marking otherwise),
 * the selection start, the lock while the panel owns input, the review entry when there are notes,
 * and the timeline, whose markers preview notes only while marking is possible.
 */
@Composable
private fun VideoFeedbackVideo(
    video: @Composable ((() -> Unit)?, Boolean, Long?, Boolean, (() -> Unit)?, VideoAnnotationTimeline) -> Unit,
    vm: VideoFeedbackViewModel?,
    editing: MutableState<Boolean>,
    pendingSave: MutableState<String?>,
    previewIds: MutableState<List<String>>,
    focus: FocusManager,
    keyboard: SoftwareKeyboardController?,
    reviewing: MutableState<Boolean>,
    pause: () -> Unit,
    canMark: Boolean,
    seek: (Long) -> Unit,
    busy: MutableState<Boolean>,
) {
    val state = vm?.state
    val marking = editing.value
    video(
        vm?.let {
            {
                if (marking) showSummary(it, pause, busy, pendingSave, focus, keyboard, previewIds, editing, reviewing)
                else startMarking(it, focus, keyboard, previewIds, reviewing, editing)
            }
        },
        marking,
        if (marking) state?.selectionStart else null,
        reviewing.value || (marking && state?.let { it.editing || it.committing || it.screen == VideoFeedbackScreen.DRAFTS } == true),
        if (vm != null && !marking && !reviewing.value && state?.document?.notes?.isNotEmpty() == true) {
            { showSummary(vm, pause, busy, pendingSave, focus, keyboard, previewIds, editing, reviewing) }
        } else null,
        VideoAnnotationTimeline(
            if (marking) state?.document?.notes.orEmpty() else emptyList(),
            canMark && state?.let {
                it.loaded && !it.editing && !it.committing &&
                    it.screen in listOf(VideoFeedbackScreen.TOOLS, VideoFeedbackScreen.SELECTING)
            } == true && !busy.value && pendingSave.value == null,
            vm?.let { VideoFeedbackPreviewFunction(it, canMark, pause, seek, editing, busy, pendingSave, previewIds) } ?: {},
        ),
    )
}

/** The picked notes over the panel while any of them is still in the document, else the panel. */
@Composable
private fun VideoFeedbackNotes(
    previewNotes: List<VideoNote>,
    pause: () -> Unit,
    seek: (Long) -> Unit,
    previewIds: MutableState<List<String>>,
    actions: VideoFeedbackActions,
    vm: VideoFeedbackViewModel,
    duration: Long,
    playerPosition: Long,
    canMark: Boolean,
    showNotes: Boolean,
    busy: MutableState<Boolean>,
    pendingSave: MutableState<String?>,
) {
    if (previewNotes.isNotEmpty()) {
        VideoNotePreview(
            previewNotes,
            { id ->
                // Picking a note pauses, jumps to its start and narrows the preview to it.
                previewNotes.firstOrNull { it.id == id }?.let {
                    pause()
                    seek(it.startMs)
                    previewIds.value = listOf(id)
                }
            },
            actions.editNote,
            actions.back,
            Modifier.fillMaxSize(),
        )
    } else {
        VideoFeedbackPanel(
            vm.state,
            duration,
            playerPosition,
            canMark,
            actions,
            busy.value || pendingSave.value != null,
            if (showNotes) Modifier.fillMaxSize() else Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Previews the notes under [ids] (a marker's cluster); a single note also moves the player to it.
 * Only while marking on the tools or selection screen of a loaded, idle model with no export open.
 */
internal fun videoFeedbackWorkspacePreview(
    vm: VideoFeedbackViewModel,
    canMark: Boolean,
    pause: () -> Unit,
    seek: (Long) -> Unit,
    editing: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    pendingSave: MutableState<String?>,
    previewIds: MutableState<List<String>>,
    ids: List<String>,
) {
    val state = vm.state
    if (!editing.value || !canMark || !state.loaded || state.editing || state.committing ||
        busy.value || pendingSave.value != null ||
        state.screen !in listOf(VideoFeedbackScreen.TOOLS, VideoFeedbackScreen.SELECTING)
    ) return
    // Unknown ids drop out; with none left nothing is previewed.
    val notes = state.document.notes.filter { it.id in ids }
    if (notes.isEmpty()) return
    pause()
    previewIds.value = notes.map { it.id }
    notes.singleOrNull()?.let { seek(it.startMs) }
}

/**
 * Commits the draft. The callback may land after the page changed, so it acts only while the same
 * key is still mounted: a new note resumes playback when marking is still on and no backgrounding
 * bumped the epoch meanwhile; an edited note ends marking and returns to the review list.
 */
private fun saveNote(
    vm: VideoFeedbackViewModel,
    playbackEpoch: () -> Long,
    key: String?,
    duration: Long,
    focus: FocusManager,
    keyboard: SoftwareKeyboardController?,
    keyGeneration: MutableState<Boolean>,
    currentDraftKey: State<String?>,
    currentEditingMode: State<Boolean>,
    currentPlaybackEpoch: State<() -> Long>,
    currentResume: State<() -> Unit>,
    editing: MutableState<Boolean>,
    reviewing: MutableState<Boolean>,
) {
    val newNote = vm.state.document.draft?.id == null
    val epoch = playbackEpoch()
    vm.submit(duration) { success ->
        if (!success || !keyGeneration.value || currentDraftKey.value != key) return@submit
        focus.clearFocus()
        keyboard?.hide()
        if (newNote && currentEditingMode.value && currentPlaybackEpoch.value() == epoch) currentResume.value()
        if (!newNote) {
            editing.value = false
            reviewing.value = true
        }
    }
}

/** Drops the draft being edited; focus and keyboard go only if the same page is still shown. */
private fun closeNote(
    vm: VideoFeedbackViewModel,
    key: String?,
    focus: FocusManager,
    keyboard: SoftwareKeyboardController?,
    keyGeneration: MutableState<Boolean>,
    currentDraftKey: State<String?>,
) {
    vm.cancelEdit { success ->
        if (success && keyGeneration.value && currentDraftKey.value == key) {
            focus.clearFocus()
            keyboard?.hide()
        }
    }
}

/** Opens a note for editing from the preview or the list: playback pauses and marking takes over. */
private fun editNote(
    pause: () -> Unit,
    vm: VideoFeedbackViewModel,
    previewIds: MutableState<List<String>>,
    reviewing: MutableState<Boolean>,
    editing: MutableState<Boolean>,
    id: String,
) {
    pause()
    previewIds.value = emptyList()
    reviewing.value = false
    editing.value = true
    vm.editNote(id)
}

/** A note's time in the list: back to the plain video at that time, paused. */
private fun seekToNote(
    pause: () -> Unit,
    seek: (Long) -> Unit,
    vm: VideoFeedbackViewModel,
    focus: FocusManager,
    keyboard: SoftwareKeyboardController?,
    previewIds: MutableState<List<String>>,
    editing: MutableState<Boolean>,
    reviewing: MutableState<Boolean>,
    at: Long,
) {
    pause()
    returnToVideo(vm, focus, keyboard, previewIds, editing, reviewing)
    seek(at)
}

/**
 * The panel's back: closes the note preview, and leaves the drafts or retime screens for the tools;
 * a selection or an open editor stays as it is.
 */
private fun closePreview(
    vm: VideoFeedbackViewModel,
    focus: FocusManager,
    keyboard: SoftwareKeyboardController?,
    previewIds: MutableState<List<String>>,
) {
    if (vm.state.screen in listOf(VideoFeedbackScreen.TOOLS, VideoFeedbackScreen.SELECTING, VideoFeedbackScreen.EDITOR)) {
        previewIds.value = emptyList()
    } else {
        leaveInput(vm, focus, keyboard, previewIds)
    }
}
