/*
 * Tracks where chat blocks sit in the viewport so a reading position can be captured as an anchor
 * and put back after a width change, an overlay or a state restore. Callers report viewport,
 * block, output-tail and lazy-list positions. Width changes hold the current anchor and start a
 * restore pass. The restore side reads restoreTarget or exactRestoreTarget for a list scroll and
 * correctionPx for the pixel offset, then calls finishRestore with the generation it started
 * under. heldAnchor and mode are the shared state: while mode is OVERLAY_LOCKED or
 * LAYOUT_RESTORING, releaseHeldAnchor keeps the anchor. The Saver persists the anchor as a
 * positional list.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import kotlin.math.abs

/**
 * A restored overlay-locked anchor starts locked. Any other restored anchor starts
 * LAYOUT_RESTORING with generation 1, so the first pass has a generation to finish against.
 */
internal class ChatViewportController(
    restored: ChatViewportAnchor? = null,
) {
    /**
     * These bounds are subtracted directly from viewportBounds, so both must use the same
     * coordinate space.
     */
    private val blockBounds = mutableMapOf<String, Rect>()
    private var viewportBounds: Rect? = null
    /**
     * A non-null value pins a reading position for the next restore, and it takes precedence over
     * a freshly computed anchor.
     */
    private var heldAnchor: ChatViewportAnchor? = restored
    private var pinnedToBottom = true
    /**
     * Zero means no width is known yet, so the first positive width is recorded without starting a
     * restore.
     */
    private var lastWidth = 0
    private var lastConfigurationWidth = 0
    /**
     * Latest lazy-list position, stamped into every anchor by withExactPosition.
     */
    private var latestLazyItemKey: String? = null
    private var latestLazyItemIndex = -1
    private var latestLazyItemOffset = 0

    /** Current viewport state. */
    var mode by mutableStateOf(
        when {
            restored?.overlayLocked == true -> ChatViewportMode.OVERLAY_LOCKED
            restored != null -> ChatViewportMode.LAYOUT_RESTORING
            else -> ChatViewportMode.FOLLOWING_LIVE
        },
    )
        private set
    /** Incremented whenever a new restore pass starts. */
    var restoreGeneration by mutableIntStateOf(if (restored == null) 0 else 1)
        private set
    private val outputTailPositions = mutableMapOf<String, Float>()
    private val outputParsedContent = mutableMapOf<String, String>()
    private val parsingBlocks = mutableSetOf<String>()
    /**
     * Set by waitForPendingParse. Cleared when the pending parses drain, or when a restore
     * finishes or is cancelled.
     */
    private var restoreAwaitingParse = false

    /**
     * Counts blocks whose parsed content was last reported as null.
     */
    var pendingParses by mutableIntStateOf(0)
        private set

    fun updateViewport(bounds: Rect) { viewportBounds = bounds }
    fun updateListPosition(key: String?, index: Int, offset: Int) {
        latestLazyItemKey = key; latestLazyItemIndex = index; latestLazyItemOffset = offset
    }
    fun updateBlock(key: String, bounds: Rect) { blockBounds[key] = bounds }
    /**
     * Null content marks the block as parsing, and non-null content stores it and clears the mark.
     * Example: A and B are parsing. A finishes, leaving 1 pending, so nothing bumps. B finishes,
     * leaving 0, so the generation bumps.
     */
    fun updateOutputParsedContent(key: String, content: String?) {
        if (content != null) outputParsedContent[key] = content
        val hadPending = parsingBlocks.isNotEmpty()
        if (content == null) parsingBlocks += key else parsingBlocks -= key
        pendingParses = parsingBlocks.size
        // Start a new restore pass only once the last pending parse has finished.
        if (content != null && hadPending && pendingParses == 0 && restoreAwaitingParse && isRestoring) {
            restoreAwaitingParse = false
            restoreGeneration += 1
        }
    }
    fun parsedOutputContent(key: String): String? = outputParsedContent[key]
    fun updateOutputTail(key: String, y: Float) { outputTailPositions[key] = y }
    /**
     * The tail counts as visible when it is strictly below the viewport top and at or above the
     * bottom. It reads false while locked or restoring, or when either position is unknown.
     */
    fun isOutputTailVisible(key: String): Boolean =
        viewportBounds?.let { bounds ->
            outputTailPositions[key]?.let {
                mode != ChatViewportMode.OVERLAY_LOCKED &&
                    mode != ChatViewportMode.LAYOUT_RESTORING &&
                    it > bounds.top && it <= bounds.bottom
            }
        } ?: false

    fun removeBlock(key: String) {
        blockBounds.remove(key)
        outputTailPositions.remove(key)
        outputParsedContent.remove(key)
        // Keeps pendingParses in step, but removing the last parsing block does not bump the
        // generation.
        parsingBlocks -= key
        pendingParses = parsingBlocks.size
    }

    fun setPinnedToBottom(value: Boolean) {
        pinnedToBottom = value
        // While locked or restoring, only the flag is recorded. finishRestore and
        // requestHeldRestore read it later to pick the mode.
        if (mode != ChatViewportMode.OVERLAY_LOCKED && mode != ChatViewportMode.LAYOUT_RESTORING) {
            mode = if (value) ChatViewportMode.FOLLOWING_LIVE else ChatViewportMode.BROWSING_HISTORY
        }
    }

    private fun ChatViewportAnchor.withExactPosition(): ChatViewportAnchor = copy(
        lazyItemKey = latestLazyItemKey,
        lazyItemIndex = latestLazyItemIndex,
        lazyItemOffset = latestLazyItemOffset,
        viewportWidthPx = lastWidth,
    )

    /** Picks the block under the reading line, or else the visible block nearest to it. */
    fun currentAnchor(): ChatViewportAnchor? {
        // When pinned, a held anchor still wins, and the bottom anchor is used only without one.
        if (pinnedToBottom) return heldAnchor ?: BOTTOM_ANCHOR.withExactPosition()
        val viewport = viewportBounds ?: return heldAnchor
        val visible = blockBounds.filterValues { it.bottom > viewport.top && it.top < viewport.bottom }
        // The reading line sits one pixel below the viewport top.
        val readingLine = viewport.top + 1f
        // The smallest block containing the line is preferred, which picks the inner block of
        // nested ones. Otherwise the visible block whose top is closest to the line is used.
        val selected = visible.entries
            .filter { it.value.top <= readingLine && it.value.bottom > readingLine }
            .minByOrNull { it.value.height }
            ?: visible.entries.minByOrNull { abs(it.value.top - readingLine) }
            ?: return heldAnchor
        val bounds = selected.value
        val localYAtReadingLine = readingLine.coerceIn(bounds.top, bounds.bottom)
        // Example: block top 90 and height 40, viewport top 100 and height 800. The line is 101,
        // blockFraction is 11/40 = 0.275, viewportFraction is 1/800, and offsetFromTopPx is -10.
        val blockFraction = if (bounds.height > 0f) ((localYAtReadingLine - bounds.top) / bounds.height).coerceIn(0f, 1f) else 0f
        val viewportFraction = if (viewport.height > 0f) ((localYAtReadingLine - viewport.top) / viewport.height).coerceIn(0f, 1f) else 0f
        return ChatViewportAnchor(
            blockKey = selected.key,
            offsetFromTopPx = bounds.top - viewport.top,
            blockFraction = blockFraction,
            viewportFraction = viewportFraction,
        ).withExactPosition()
    }

    fun holdCurrent() {
        // An existing held anchor is kept, so repeated width changes restore the first captured
        // position.
        if (heldAnchor == null) heldAnchor = currentAnchor()
    }

    /** Holds the current anchor and freezes the viewport while an overlay covers it. */
    fun lockForOverlay() {
        // preferExactWidth makes waitingForExactWidth report true until the width returns to the
        // saved width.
        heldAnchor = (heldAnchor ?: currentAnchor())?.copy(preferExactWidth = true, overlayLocked = true)
        mode = ChatViewportMode.OVERLAY_LOCKED
    }

    /** Starts a new restore pass for the held anchor. */
    fun requestHeldRestore() {
        if (heldAnchor != null) {
            // Clearing overlayLocked means a later save restores into LAYOUT_RESTORING rather than
            // the lock.
            heldAnchor = heldAnchor?.copy(overlayLocked = false)
            mode = ChatViewportMode.LAYOUT_RESTORING
            restoreGeneration += 1
        } else if (mode == ChatViewportMode.OVERLAY_LOCKED) {
            mode = if (pinnedToBottom) ChatViewportMode.FOLLOWING_LIVE else ChatViewportMode.BROWSING_HISTORY
        }
    }

    fun releaseHeldAnchor() {
        if (mode != ChatViewportMode.OVERLAY_LOCKED && mode != ChatViewportMode.LAYOUT_RESTORING) {
            heldAnchor = null
        }
    }

    fun onViewportWidth(width: Int) {
        // While locked, a width change only holds the anchor. The restore waits for
        // requestHeldRestore.
        if (lastWidth > 0 && width > 0 && width != lastWidth) {
            holdCurrent()
            if (mode != ChatViewportMode.OVERLAY_LOCKED) requestHeldRestore()
        }
        if (width > 0) lastWidth = width
    }
    fun onConfigurationWidth(widthDp: Int) {
        if (lastConfigurationWidth > 0 && widthDp > 0 && widthDp != lastConfigurationWidth) {
            holdCurrent()
            if (mode != ChatViewportMode.OVERLAY_LOCKED) requestHeldRestore()
        }
        if (widthDp > 0) lastConfigurationWidth = widthDp
    }

    /**
     * A positive result means the anchored line sits below where it should be. Null means there is
     * nothing to correct yet.
     */
    fun correctionPx(): Float? {
        val anchor = heldAnchor ?: return null
        if (anchor.blockKey == BOTTOM_ANCHOR_KEY) return 0f
        val viewport = viewportBounds ?: return null
        val bounds = blockBounds[anchor.blockKey] ?: return null
        // At the saved width, the block's top offset is reproduced exactly.
        if (anchor.viewportWidthPx > 0 && lastWidth == anchor.viewportWidthPx)
            return bounds.top - (viewport.top + anchor.offsetFromTopPx)
        // Fractions restored as NaN by the Saver fall back to the pixel offset.
        if (!anchor.blockFraction.isFinite() || !anchor.viewportFraction.isFinite())
            return bounds.top - (viewport.top + anchor.offsetFromTopPx)
        val currentLine = bounds.top + bounds.height * anchor.blockFraction
        val desiredLine = viewport.top + viewport.height * anchor.viewportFraction
        return currentLine - desiredLine
    }

    fun restoringBottom(): Boolean = heldAnchor?.blockKey == BOTTOM_ANCHOR_KEY
    val isRestoring: Boolean get() = mode == ChatViewportMode.LAYOUT_RESTORING && heldAnchor != null

    /** Defers the next restore pass until the parses now running have finished. */
    fun waitForPendingParse() { restoreAwaitingParse = pendingParses > 0 }

    fun waitingForExactWidth(): Boolean =
        heldAnchor?.let { it.preferExactWidth && it.viewportWidthPx > 0 && lastWidth != it.viewportWidthPx } ?: false

    /** Returns the lazy-list target only while the width matches the anchor's saved width. */
    fun exactRestoreTarget(lazyKeys: List<String>): ChatExactRestoreTarget? {
        val anchor = heldAnchor ?: return null
        return if (anchor.viewportWidthPx > 0 && lastWidth == anchor.viewportWidthPx) restoreTarget(lazyKeys) else null
    }

    fun restoreTarget(lazyKeys: List<String>): ChatExactRestoreTarget? {
        val anchor = heldAnchor ?: return null
        val index = when {
            // A key that no longer exists gives null, and the index is not tried in that case.
            anchor.lazyItemKey != null -> lazyKeys.indexOf(anchor.lazyItemKey).takeIf { it >= 0 }
            anchor.lazyItemIndex >= 0 -> anchor.lazyItemIndex.takeIf { it < lazyKeys.size }
            else -> null
        } ?: return null
        return ChatExactRestoreTarget(index, anchor.lazyItemOffset)
    }

    /** Abandons an active restore so the user gets normal scrolling back. */
    fun cancelRestoreForUser() {
        // Bumping the generation makes any in-flight pass's finishRestore a no-op.
        if (mode != ChatViewportMode.LAYOUT_RESTORING) return
        heldAnchor = null; restoreAwaitingParse = false
        mode = ChatViewportMode.BROWSING_HISTORY
        restoreGeneration += 1
    }

    /** Only the current restore generation may clear the restoring state. */
    fun finishRestore(generation: Int) {
        // Calls from an older generation are ignored, so a superseded pass cannot clear a newer
        // anchor.
        if (generation == restoreGeneration) {
            heldAnchor = null; restoreAwaitingParse = false
            mode = if (pinnedToBottom) ChatViewportMode.FOLLOWING_LIVE else ChatViewportMode.BROWSING_HISTORY
        }
    }

    fun saveAnchor(): ChatViewportAnchor? = heldAnchor ?: currentAnchor()

    companion object {
        private const val BOTTOM_ANCHOR_KEY = "__chat_bottom__"
        private val BOTTOM_ANCHOR = ChatViewportAnchor(BOTTOM_ANCHOR_KEY, 0f, 1f, 1f)
        // The order of the saved list is the contract with restore. A null lazy item key is
        // written with orEmpty and read back as null.
        val Saver: Saver<ChatViewportController, Any> = listSaver(
            save = { controller ->
                val anchor = controller.saveAnchor()
                if (anchor == null) emptyList()
                else listOf(
                    anchor.blockKey, anchor.offsetFromTopPx, anchor.blockFraction,
                    anchor.viewportFraction, anchor.lazyItemKey.orEmpty(), anchor.lazyItemIndex,
                    anchor.lazyItemOffset, anchor.viewportWidthPx, anchor.preferExactWidth,
                    anchor.overlayLocked,
                )
            },
            restore = raw@{ values ->
                if (values.size < 2) return@raw ChatViewportController()
                // Fewer than two entries gives a fresh controller. Missing later entries take
                // defaults, and missing fractions become NaN so correctionPx uses the pixel
                // offset.
                ChatViewportController(
                    ChatViewportAnchor(
                        blockKey = values[0] as String,
                        offsetFromTopPx = values[1] as Float,
                        blockFraction = (values.getOrNull(2) as? Float) ?: Float.NaN,
                        viewportFraction = (values.getOrNull(3) as? Float) ?: Float.NaN,
                        lazyItemKey = (values.getOrNull(4) as? String)?.takeIf(String::isNotEmpty),
                        lazyItemIndex = values.getOrNull(5) as? Int ?: -1,
                        lazyItemOffset = values.getOrNull(6) as? Int ?: 0,
                        viewportWidthPx = values.getOrNull(7) as? Int ?: 0,
                        preferExactWidth = values.getOrNull(8) as? Boolean ?: false,
                        overlayLocked = values.getOrNull(9) as? Boolean ?: false,
                    ),
                )
            },
        )
    }
}
