/*
 * Hosts a video player slot plus either a feedback panel or a note preview, switching between
 * plain playback, editing (marking notes through the view model) and reviewing (a summary over the
 * video). The video lambda gets mode flags, callbacks and a timeline derived from local state and
 * vm.state. VideoFeedbackActions sends panel events back into the same helpers. Without a view
 * model, no mark or summary callbacks are passed and no panel is drawn.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

@Composable
internal fun VideoFeedbackWorkspace(
    vm: VideoFeedbackViewModel?,
    canMark: Boolean,
    initialExpanded: Boolean,
    workspaceKey: String,
    playbackEpoch: () -> Number,
    pause: () -> Unit,
    seek: (Long) -> Unit,
    resume: () -> Unit,
    duration: Long,
    playerPosition: Long,
    video: @Composable (
        onMarkModeChange: (() -> Unit)?,
        markMode: Boolean,
        markSeekPosition: Long?,
        interactionsLocked: Boolean,
        onShowSummary: (() -> Unit)?,
        timeline: VideoAnnotationTimeline
    ) -> Unit,
) {
    // Ids of notes shown in the preview overlay; any match against the document replaces the panel
    // below.
    var previewIds by remember { mutableStateOf(emptyList<String>()) }
    var editing by remember { mutableStateOf(false) }
    // While busy is true or pendingSave is non-null, summary, preview and the timeline are blocked
    // and the panel is locked.
    var busy by remember { mutableStateOf(false) }
    var pendingSave by remember { mutableStateOf<String?>(null) }
    // Starts in review only when marking is allowed and the workspace is not opened expanded.
    var reviewing by remember { mutableStateOf(canMark && !initialExpanded) }
    val focus = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // Late submit callbacks read these for the current parameter values rather than the ones
    // captured when submit was called.
    val currentKey by rememberUpdatedState(workspaceKey)
    val currentMode by rememberUpdatedState(canMark)
    val currentEpoch by rememberUpdatedState(playbackEpoch)
    val currentResume by rememberUpdatedState(resume)
    // True only while this composable is in the composition, so late callbacks can tell it has
    // left.
    var mounted by remember { mutableStateOf(false) }
    DisposableEffect(Unit) {
        mounted = true
        onDispose { mounted = false }
    }
    // A committing exit only drops focus and the keyboard; otherwise the view model dismisses its
    // input first. Both paths end with the preview cleared.
    fun leaveInput(commit: Boolean = false) {
        if (commit) {
            focus.clearFocus(force = true)
            keyboard?.hide()
        } else {
            vm?.dismissInput()
        }
        focus.clearFocus()
        keyboard?.hide()
        previewIds = emptyList()
    }
    // Used by the panel's seek action to leave both editing and review.
    fun returnToVideo() {
        leaveInput(commit = true)
        editing = false
        reviewing = false
    }
    // Leaving editing for the summary is refused while a save is busy or pending; otherwise
    // playback pauses and input is committed first.
    fun showSummary() {
        vm ?: return
        if (editing) {
            if (busy || pendingSave != null) return
            pause()
            leaveInput(commit = true)
            reviewing = true
            editing = false
        } else {
            reviewing = true
        }
    }
    fun startMarking() {
        previewIds = emptyList()
        reviewing = false
        editing = true
        vm?.startCreate()
    }
    // Previews the marked notes under the given ids; a single hit also moves the player to it.
    fun preview(ids: List<String>) {
        val state = vm?.state ?: return
        // Preview needs editing with marking allowed, a loaded and idle view model, no local save
        // in flight, and the TOOLS or SELECTING screen.
        if (!editing || !canMark || !state.loaded || state.editing || state.committing ||
            busy || pendingSave != null ||
            state.screen !in listOf(VideoFeedbackScreen.TOOLS, VideoFeedbackScreen.SELECTING)
        ) return
        // Unknown ids drop out: for ids ["a", "x"] with only note a present, previewIds becomes
        // ["a"] and the player seeks to a's start.
        val notes = state.document.notes.filter { it.id in ids }
        if (notes.isEmpty()) return
        pause()
        previewIds = notes.map { it.id }
        notes.singleOrNull()?.let { seek(it.startMs) }
    }
    Column(Modifier.fillMaxSize()) {
        // Arguments follow the slot's parameter order: mark toggle, markMode, selection start,
        // lock flag, summary callback, timeline.
        video(
            if (vm != null) {
                { if (editing) showSummary() else startMarking() }
            } else null,
            editing,
            if (editing) vm?.state?.selectionStart else null,
            reviewing || (editing && vm?.state?.let {
                // While editing, interaction is also locked when the view model is editing,
                // committing or on DRAFTS.
                it.editing || it.committing || it.screen == VideoFeedbackScreen.DRAFTS
            } == true),
            if (!editing && !reviewing && vm?.state?.document?.notes?.isNotEmpty() == true) {
                { showSummary() }
            } else null,
            VideoAnnotationTimeline(
                if (editing) vm?.state?.document?.notes.orEmpty() else emptyList(),
                canMark && vm?.state?.let {
                    it.loaded && !it.editing && !it.committing &&
                            it.screen in listOf(VideoFeedbackScreen.TOOLS, VideoFeedbackScreen.SELECTING)
                } == true && !busy && pendingSave == null,
                ::preview,
            ),
        )
        if (vm != null) {
            // Recomputed each recomposition, so a note removed from the document leaves the
            // preview and can bring back the panel.
            val previewNotes = vm.state.document.notes.filter { it.id in previewIds }
            val actions = VideoFeedbackActions(
                startCreate = ::startMarking,
                editNote = { id: String ->
                    pause()
                    previewIds = emptyList()
                    reviewing = false
                    editing = true
                    vm.editNote(id)
                },
                editTitle = vm::editTitle,
                changeTool = vm::changeTool,
                changeColor = vm::changeColor,
                changeText = vm::changeText,
                submit = {
                    val draft = vm.state.document.draft
                    val newNote = draft?.id == null
                    val epoch = playbackEpoch().toLong()
                    val storageKey = workspaceKey
                    busy = true
                    pendingSave = storageKey
                    vm.submit(duration) { success ->
                        busy = false
                        pendingSave = null
                        // Only react if the same workspace is still shown.
                        if (success && mounted && currentKey == storageKey) {
                            focus.clearFocus()
                            keyboard?.hide()
                            // A new note resumes playback only if marking is still allowed and the
                            // epoch is unchanged since submit; if it moved, say from 3 to 4,
                            // playback stays paused.
                            if (newNote && currentMode && currentEpoch().toLong() == epoch) {
                                currentResume()
                            }
                            // Saving an existing note ends editing and shows the review summary.
                            if (!newNote) {
                                editing = false
                                reviewing = true
                            }
                        }
                    }
                },
                dismissInput = { leaveInput() },
                cancelEdit = {
                    vm.cancelEdit { success ->
                        if (success && mounted && currentKey == workspaceKey) {
                            focus.clearFocus()
                            keyboard?.hide()
                        }
                    }
                },
                openNotes = vm::openNotes,
                undo = vm::undo,
                redo = vm::redo,
                backToTools = vm::backToTools,
                selectDraft = vm::selectDraft,
                clearDraft = vm::clearDraft,
                openEdit = ::startMarking,
                returnToPreview = ::startMarking,
                seek = { position: Long ->
                    pause()
                    returnToVideo()
                    seek(position)
                },
            )
            // The preview replaces the panel while any previewed id still matches a note.
            if (previewNotes.isNotEmpty()) {
                VideoNotePreview(
                    previewNotes,
                    remember(previewNotes, pause, seek, previewIds) {
                        { id: String ->
                            previewNotes.firstOrNull { it.id == id }?.let {
                                // Picking a note pauses, jumps to its start and narrows the
                                // preview to that note.
                                pause()
                                seek(it.startMs)
                                previewIds = listOf(id)
                            }
                            Unit
                        }
                    },
                    actions.editNote,
                    remember(previewIds) { { previewIds = emptyList() } },
                    Modifier.fillMaxSize(),
                )
            } else {
                // Fills only the width unless the workspace started expanded.
                VideoFeedbackPanel(
                    vm.state,
                    duration,
                    playerPosition,
                    canMark,
                    actions,
                    busy || pendingSave != null,
                    if (!initialExpanded) Modifier.fillMaxWidth() else Modifier.fillMaxSize(),
                )
            }
        }
    }
}
