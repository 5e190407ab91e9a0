/*
 * Keeps one video-feedback document, loaded from VideoFeedbackStorage under a fixed key, and turns
 * playback positions and editor actions into note drafts and saved notes. Ordinary edits go
 * through change, which bumps a revision counter and calls persist. persist runs a background loop
 * that rewrites the whole document until the saved revision catches up. Loading and autosaving
 * share one job slot, so neither starts while the other is active. commit and cancelEdit write
 * directly after joining that job, with the committing flag blocking other edits meanwhile, and
 * then set saved equal to revision so no autosave repeats their write.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.error.videoFeedbackError
import com.elderex.client.data.video.VideoFeedbackDocument
import com.elderex.client.data.video.VideoFeedbackStorage
import com.elderex.client.data.video.VideoNote
import com.elderex.client.data.video.VideoNoteDraft
import com.elderex.client.data.video.parseVideoNoteTime
import com.elderex.client.data.video.videoNoteTime
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Methods that only switch screens change state.screen without bumping the revision, so they start
 * no save.
 */
internal class VideoFeedbackViewModel(
    private val store: VideoFeedbackStorage,
    private val key: String,
    private val scopeOverride: CoroutineScope? = null,
) : ViewModel() {
    /**
     * Replaced through copy at each step so Compose observes every change; only this class can
     * assign it.
     */
    var state by mutableStateOf(VideoFeedbackState())
        private set

    /**
     * Incremented by every change and by each successful commit or cancelEdit; when it exceeds
     * saved, the stored document is behind.
     */
    private var revision = 0L
    /**
     * Revision known to be on disk, always set from a value captured before the write began.
     */
    private var saved = 0L
    /**
     * Current load or autosave coroutine; retry and persist start nothing while it is active, and
     * commits join it before writing.
     */
    private var job: Job? = null

    private val scope get() = scopeOverride ?: viewModelScope

    /**
     * Starts the first load as soon as the view model exists.
     */
    init {
        retry()
    }

    /**
     * Before loading succeeds this reads the document; afterwards it calls persist, so it also
     * retries a failed save.
     */
    fun retry() {
        if ((job?.isActive == true) || state.committing) return
        if (state.loaded) return persist()
        job = scope.launch {
            state = state.copy(error = null)
            try {
                val loaded = store.read(key)
                // A successful load replaces the whole state, so screen, dirty and error fall back
                // to VideoFeedbackState defaults.
                state = VideoFeedbackState(document = loaded, loaded = true)
            } catch (cause: CancellationException) {
                // Cancellation is rethrown so it is not shown as a storage error.
                throw cause
            } catch (cause: Exception) {
                state = state.copy(error = cause.videoFeedbackError())
            }
        }
    }

    /**
     * Ignored until the document is loaded and while a commit runs; the screen stays as it is
     * unless one is given.
     */
    private fun change(document: VideoFeedbackDocument, screen: VideoFeedbackScreen = state.screen) {
        if (!state.loaded || state.committing) return
        revision += 1
        state = state.copy(
            document = document,
            dirty = true,
            error = null,
            screen = screen,
        )
        persist()
    }

    private fun persist() {
        if ((job?.isActive == true) || state.committing) return
        job = scope.launch {
            state = state.copy(error = null, saving = true)
            try {
                // Keep writing until the stored revision catches up with edits made meanwhile.
                while (saved < revision) {
                    // Example: revision is 3, a write starts, an edit makes it 4; saved becomes 3,
                    // so the loop writes again with the newer document.
                    val target = revision
                    store.write(key, state.document)
                    saved = target
                }
                // Reached only when the loop finishes without an exception; after a failure dirty
                // stays true.
                state = state.copy(dirty = false)
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                state = state.copy(error = cause.videoFeedbackError())
            } finally {
                state = state.copy(saving = false)
            }
        }
    }

    // Moves the active draft, if any, into the parked drafts.
    private fun parked(): VideoFeedbackDocument {
        val current = state.document
        return current.draft?.let {
            current.copy(draft = null, parkedDrafts = current.parkedDrafts + it)
        } ?: current
    }

    /**
     * Bounds are inclusive: with duration 60000, positions 0 and 60000 pass while -1 and 60001
     * fail; a zero duration rejects every position.
     */
    private fun validPosition(position: Long, duration: Long): Boolean =
        state.loaded && !state.committing && duration > 0 && position in 0..duration

    /**
     * Once the document's workCount reaches 500 no new draft is started; retiming an existing
     * draft skips this check.
     */
    private fun canCreate(): Boolean = state.document.workCount < 500

    fun point(position: Long, duration: Long) {
        if (!validPosition(position, duration)) return
        val retime = state.screen == VideoFeedbackScreen.RETIME_POINT
        if (!retime && (state.screen != VideoFeedbackScreen.TOOLS || !canCreate())) return
        // A new point first parks any unfinished draft so it is kept; retiming edits the active
        // draft in place.
        val base = if (retime) state.document else parked()
        val draft = if (retime) {
            // Retiming clears any end and makes the draft a point; with no active draft, draft
            // stays null.
            base.draft?.copy(start = videoNoteTime(position), end = "", range = false)
        } else {
            VideoNoteDraft(start = videoNoteTime(position))
        }
        change(base.copy(draft = draft), VideoFeedbackScreen.EDITOR)
    }

    fun markStart(position: Long, duration: Long) {
        if (!validPosition(position, duration)) return
        // Retiming applies while a selection is in progress or on the range retime screen;
        // otherwise only TOOLS may start a range.
        val retime = state.selecting || state.screen == VideoFeedbackScreen.RETIME_RANGE
        if (!retime && (state.screen != VideoFeedbackScreen.TOOLS || !canCreate())) return
        val base = if (retime) state.document else parked()
        val draft = if (retime) {
            base.draft?.copy(start = videoNoteTime(position), end = "", range = true)
        } else {
            VideoNoteDraft(start = videoNoteTime(position), range = true)
        }
        change(base.copy(draft = draft), VideoFeedbackScreen.SELECTING)
    }

    fun markEnd(position: Long, duration: Long) {
        // Works only while a selection start exists, and the end must be strictly later: with
        // start 5000, a position of 5000 is ignored.
        val start = state.selectionStart ?: return
        if (!validPosition(position, duration) || position <= start) return
        change(
            state.document.copy(draft = state.document.draft?.copy(end = videoNoteTime(position))),
            VideoFeedbackScreen.EDITOR,
        )
    }

    fun cancelSelection() {
        if (state.committing) return
        val draft = state.document.draft
        // A draft is worth keeping if it has text or an id from an existing note; otherwise it is
        // dropped instead of parked.
        val meaningful = draft != null && (draft.text.isNotBlank() || draft.id != null)
        change(
            document = if (meaningful) parked() else state.document.copy(draft = null),
            screen = VideoFeedbackScreen.TOOLS,
        )
    }

    fun edit(draft: VideoNoteDraft?) {
        change(state.document.copy(draft = draft))
    }

    fun text(value: String) {
        // Longer values are ignored outright, not truncated, and nothing happens without an active
        // draft.
        if (value.length <= 8000) {
            state.document.draft?.let { edit(it.copy(text = value)) }
        }
    }

    fun returnToTools(keepEmpty: Boolean = false) {
        if (state.committing) return
        val draft = state.document.draft
        when {
            // later marks the draft retained once, so the next branch will not drop it even when
            // empty.
            keepEmpty && draft != null && !draft.retained ->
                change(state.document.copy(draft = draft.copy(retained = true)), VideoFeedbackScreen.TOOLS)
            // A new point draft with blank text that was never retained is dropped; range drafts
            // and edits of existing notes stay.
            draft != null && draft.id == null && !draft.range && draft.text.isBlank() && !draft.retained ->
                change(state.document.copy(draft = null), VideoFeedbackScreen.TOOLS)
            else -> state = state.copy(screen = VideoFeedbackScreen.TOOLS)
        }
    }

    fun later() = returnToTools(keepEmpty = true)

    fun showList() {
        if (!state.loaded || state.committing) return
        // returnToTools may drop an empty draft first; its TOOLS screen is then replaced by LIST.
        returnToTools()
        state = state.copy(screen = VideoFeedbackScreen.LIST)
    }

    fun showDrafts() {
        if (!state.loaded || state.committing || state.screen != VideoFeedbackScreen.TOOLS) return
        state = state.copy(screen = VideoFeedbackScreen.DRAFTS)
    }

    fun resumeDraft(draftKey: String) {
        if (state.committing) return
        val selected = state.document.allDrafts.firstOrNull { it.draftKey == draftKey } ?: return
        val current = state.document
        // Resuming the active draft keeps the document; otherwise the active draft is parked and
        // the chosen one leaves the parked list.
        val base = if (current.draft?.draftKey == draftKey) {
            current
        } else {
            val parked = parked()
            parked.copy(draft = selected, parkedDrafts = parked.parkedDrafts.filterNot { it.draftKey == draftKey })
        }
        val start = parseVideoNoteTime(selected.start)
        val end = parseVideoNoteTime(selected.end)
        // The screen resumes where the draft stopped: an unparseable start asks for retiming, and
        // a range whose end is missing or not after its start returns to selecting.
        val screen = when {
            start == null && selected.range -> VideoFeedbackScreen.RETIME_RANGE
            start == null -> VideoFeedbackScreen.RETIME_POINT
            selected.range && (end == null || end <= start) -> VideoFeedbackScreen.SELECTING
            else -> VideoFeedbackScreen.EDITOR
        }
        change(base, screen)
    }

    fun reselect() {
        if (state.committing) return
        val draft = state.document.draft ?: return
        state = state.copy(screen = if (draft.range) VideoFeedbackScreen.RETIME_RANGE else VideoFeedbackScreen.RETIME_POINT)
    }

    fun editNote(id: String) {
        if (state.committing) return
        // A draft already tied to this note is resumed, so one note never gets two drafts.
        state.document.allDrafts.firstOrNull { it.id == id }?.let { return resumeDraft(it.draftKey) }
        val source = state.document.notes.firstOrNull { it.id == id } ?: return
        val base = parked()
        // The draft mirrors the note: a null endMs gives an empty end and range false.
        change(base.copy(draft = VideoNoteDraft(
            id = source.id,
            start = videoNoteTime(source.startMs),
            end = source.endMs?.let(::videoNoteTime).orEmpty(),
            range = source.endMs != null,
            text = source.text,
        )), VideoFeedbackScreen.EDITOR)
    }

    fun delete(id: String) {
        val current = state.document
        // Removes the note together with any active or parked draft carrying its id.
        change(current.copy(
            notes = current.notes.filterNot { it.id == id },
            draft = current.draft?.takeUnless { it.id == id },
            parkedDrafts = current.parkedDrafts.filterNot { it.id == id },
        ))
    }

    fun discardDraft(key: String) {
        val current = state.document
        change(current.copy(
            draft = current.draft?.takeUnless { it.draftKey == key },
            parkedDrafts = current.parkedDrafts.filterNot { it.draftKey == key },
        ))
    }

    /**
     * result(false) is reported at once when nothing is loaded, a commit runs or state.editing is
     * false.
     */
    fun cancelEdit(result: (Boolean) -> Unit) = scope.launch {
        if (!state.loaded || state.committing || !state.editing) return@launch result(false)
        val candidate = state.document.copy(draft = null)
        state = state.copy(error = null, committing = true)
        var success = false
        try {
            // Waiting for the autosave keeps its write from landing after this one; change and
            // persist stay idle while committing, so that job's document cannot move.
            job?.join()
            store.write(key, candidate)
            // Counting this write as a revision and marking it saved keeps a later persist from
            // writing again.
            revision += 1
            saved = revision
            state = state.copy(document = candidate, dirty = false, screen = VideoFeedbackScreen.TOOLS)
            success = true
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            state = state.copy(error = cause.videoFeedbackError())
        } finally {
            state = state.copy(committing = false)
        }
        // Called after committing is cleared, so the callback sees an idle view model.
        result(success)
    }

    fun submit(duration: Long, result: (Boolean) -> Unit) = scope.launch {
        result(commit(duration))
    }

    suspend fun commit(duration: Long): Boolean {
        if (!state.loaded || state.committing) return false
        val draft = state.document.draft ?: return false
        val start = parseVideoNoteTime(draft.start)
        // The end text is read only for range drafts; a point draft's end is ignored.
        val end = draft.end.takeIf { draft.range }?.let(::parseVideoNoteTime)
        val note = start?.let { VideoNote(draft.id ?: UUID.randomUUID().toString(), it, end, draft.text) }
        // Nothing is written when the start does not parse, a range lacks a parseable end, or
        // VideoNote.valid fails for this duration.
        if (note == null || (draft.range && end == null) || !note.valid(duration)) {
            state = state.copy(error = AppError(AppErrorCode.VIDEO_NOTES_INVALID, false, source = "video_note_validation"))
            return false
        }
        val current = state.document
        // A note with the same id is replaced and the result goes to the end of the list; parked
        // drafts are untouched.
        val candidate = current.copy(notes = current.notes.filterNot { it.id == note.id } + note, draft = null)
        state = state.copy(error = null, committing = true)
        var success = false
        try {
            job?.join()
            store.write(key, candidate)
            revision += 1
            saved = revision
            // New notes return to TOOLS, while edits of existing notes return to LIST.
            state = state.copy(document = candidate, dirty = false, error = null, screen =
                if (draft.id == null) VideoFeedbackScreen.TOOLS else VideoFeedbackScreen.LIST)
            success = true
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            state = state.copy(error = cause.videoFeedbackError())
        } finally {
            state = state.copy(committing = false)
        }
        return success
    }
}
