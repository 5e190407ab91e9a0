/*
 * Lists the video feedback views; VideoFeedbackState holds the current one.
 */
package com.elderex.client.ui.chat

internal enum class VideoFeedbackScreen {
    TOOLS,
    SELECTING,
    EDITOR,
    LIST,
    DRAFTS,
    RETIME_POINT,
    RETIME_RANGE,
}
