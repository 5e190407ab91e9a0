/*
 * A callable object that takes a list of ids and passes it to videoFeedbackWorkspacePreview,
 * together with the view model, playback callbacks and shared editing, busy, pending-save and
 * preview-id state fixed at construction.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableState

internal class VideoFeedbackPreviewFunction(
    private val vm: VideoFeedbackViewModel,
    private val canMark: Boolean,
    private val pause: () -> Unit,
    private val seek: (Long) -> Unit,
    private val editing: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val pendingSave: MutableState<String?>,
    private val previewIds: MutableState<List<String>>,
) : (List<String>) -> Unit {
    override fun invoke(ids: List<String>) {
        // Arguments are positional, so this order must match videoFeedbackWorkspacePreview's
        // parameters; the incoming ids go last.
        videoFeedbackWorkspacePreview(vm, canMark, pause, seek, editing, busy, pendingSave, previewIds, ids)
    }
}
