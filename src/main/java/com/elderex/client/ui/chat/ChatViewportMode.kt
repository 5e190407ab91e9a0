package com.elderex.client.ui.chat

/**
 * Only OVERLAY_LOCKED and LAYOUT_RESTORING keep the held anchor; pin changes only switch between
 * the other two.
 */
internal enum class ChatViewportMode {
    /** Pinned to the bottom and following new content. */
    FOLLOWING_LIVE,
    /** Scrolled away from the bottom. */
    BROWSING_HISTORY,
    /** An overlay covers the chat; the held anchor is frozen. */
    OVERLAY_LOCKED,
    /** The held anchor is being restored after a layout change. */
    LAYOUT_RESTORING,
}
