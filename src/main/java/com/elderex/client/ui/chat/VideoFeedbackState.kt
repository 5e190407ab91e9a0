/*
 * Holds one immutable snapshot of the video feedback UI: the document, load, save and commit
 * flags, an error and the current screen, from which the selecting and editing flags and the
 * selection start are derived.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.error.AppError
import com.elderex.client.data.video.VideoFeedbackDocument
import com.elderex.client.data.video.parseVideoNoteTime

internal data class VideoFeedbackState(
    val document: VideoFeedbackDocument = VideoFeedbackDocument(),
    val loaded: Boolean = false,
    val saving: Boolean = false,
    val dirty: Boolean = false,
    val error: AppError? = null,
    val screen: VideoFeedbackScreen = VideoFeedbackScreen.TOOLS,
    val committing: Boolean = false,
    val commitFailed: Boolean = false,
    val cancelFailed: Boolean = false,
) {
    val selecting: Boolean get() = screen == VideoFeedbackScreen.SELECTING
    /**
     * Null outside SELECTING, or when the document has no draft or the draft has no start.
     */
    val selectionStart: Long? get() = if (selecting) document.draft?.start?.let(::parseVideoNoteTime) else null
    val editing: Boolean get() = screen == VideoFeedbackScreen.EDITOR
}
