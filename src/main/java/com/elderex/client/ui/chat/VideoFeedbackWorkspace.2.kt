/*
 * Handles the export and navigation actions of the video feedback screen, working on Compose state
 * holders that the caller passes in rather than owning any state itself. Export runs in a
 * coroutine that writes the document to a file on the IO dispatcher. The file is then either
 * attached to the conversation or handed to a save launcher, whose result arrives in onSaveResult,
 * which copies it to the chosen Uri and deletes it. Together, busy and pendingSave block a second
 * export while one is running or a save picker is open. The navigation actions all do nothing
 * while the view model reports committing, and most clear input through leaveInput before changing
 * the editing and reviewing flags.
 */
package com.elderex.client.ui.chat

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.error.videoFeedbackError
import com.elderex.client.data.video.VideoFeedbackDocument
import com.elderex.client.ui.localization.AppLanguage
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Actions of the video feedback workspace: saving an exported file, leaving input, returning to
// the video, showing the summary, starting to mark, going back and exporting.

private fun onSaveResult(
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
    scope.launch { save(androidContext, language, output, busy, uri, exportError) }
}

private suspend fun save(
    androidContext: Context,
    language: AppLanguage,
    source: File?,
    busy: MutableState<Boolean>,
    uri: Uri,
    exportError: MutableState<AppError?>,
) {
    busy.value = true
    exportError.value = null
    try {
        withContext(Dispatchers.IO) {
            // If openOutputStream returns null, or there is no source file, nothing is copied and
            // no error is set, but finally still deletes the source.
            androidContext.contentResolver.openOutputStream(uri)?.use { stream ->
                source?.inputStream()?.use { it.copyTo(stream) }
            }
        }
    } catch (error: CancellationException) {
        // Cancellation is rethrown so the coroutine stops normally instead of showing up as an
        // export error.
        throw error
    } catch (error: Exception) {
        exportError.value = videoFeedbackError(error, true)
    } finally {
        source?.delete()
        busy.value = false
    }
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
    generation: String,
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
                        generation,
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
                saveLauncher.launch(exported.name)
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
): File = androidContext.exportVideoFeedback(name, info, duration, document, generation)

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
