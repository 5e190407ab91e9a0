package com.elderex.client.ui.chat

// Identifies the block at the top edge of the viewport and how far into it the view was scrolled.
data class ChatViewportAnchor(
    val blockKey: String,
    val offsetFromTopPx: Float,
    val blockFraction: Float = Float.NaN,
    val viewportFraction: Float = Float.NaN,
    // Lazy list position; an index of -1 means none was recorded.
    val lazyItemKey: String? = null,
    val lazyItemIndex: Int = -1,
    val lazyItemOffset: Int = 0,
    val viewportWidthPx: Int = 0,
    val preferExactWidth: Boolean = false,
    val overlayLocked: Boolean = false,
)
