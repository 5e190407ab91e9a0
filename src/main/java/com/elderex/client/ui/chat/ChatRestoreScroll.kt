/*
 * Restores a chat list to a saved scroll position over at most 90 frames, polling the
 * ChatViewportController each frame. A bottom restore only holds index 0 at offset 0. Other
 * restores first scroll coarsely to the target item. They then wait for pending parses and a
 * steady visible layout, apply the exact offset, and finally nudge by the controller's pixel
 * correction. Settling needs 12 steady frames, and scrollAttempt turns a cancelled scroll into a
 * retry on a later frame.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlin.math.absoluteValue

internal suspend fun CoroutineScope.restoreChatScroll(
    restoreGeneration: Int,
    semanticViewport: ChatViewportController,
    listState: LazyListState,
    lazyKeys: List<String>
) {
    // A non-positive generation, or a controller that is not restoring, leaves the list untouched.
    if (restoreGeneration <= 0 || !semanticViewport.isRestoring()) return
    var stableFrames = 0
    var coarseTargetApplied = false
    var offsetTargetApplied = false
    var settled = false
    var previousLayout: List<Triple<Any?, Int, Int>>? = null
    var verifiedLayoutFrames = 0
    repeat(90) { frame ->
        // Once settled, the remaining frames are skipped.
        if (settled) return@repeat
        withFrameNanos { }
        // repeat is inline, so this return leaves the whole function and skips the finish or wait
        // step at the end.
        if (!semanticViewport.isRestoring()) return
        if (semanticViewport.restoringBottom()) {
            val atBottom = listState.firstVisibleItemIndex == 0 &&
                listState.firstVisibleItemScrollOffset == 0
            if (atBottom) {
                stableFrames += 1
                if (stableFrames >= 12) {
                    settled = true
                    return@repeat
                }
            } else {
                stableFrames = 0
                scrollAttempt { listState.scrollToItem(0) }
            }
            return@repeat
        }
        // The width gets up to 18 frames (0 to 17) to become exact; after that, targeting goes
        // ahead anyway.
        if (semanticViewport.waitingForExactWidth() && frame < 18) return@repeat
        if (!coarseTargetApplied) {
            val target = semanticViewport.restoreTarget(lazyKeys)
            if (target != null) {
                val atCoarseTarget = listState.firstVisibleItemIndex == target.index &&
                    listState.firstVisibleItemScrollOffset == 0
                // Already sitting at the item with offset 0 counts as applied; a cancelled scroll
                // leaves the flag false, so the next frame retries.
                coarseTargetApplied = atCoarseTarget ||
                    scrollAttempt { listState.scrollToItem(target.index, 0) }
                if (coarseTargetApplied) stableFrames = 0
            }
            return@repeat
        }
        if (semanticViewport.pendingParses > 0) {
            stableFrames = 0
            verifiedLayoutFrames = 0
            return@repeat
        }
        val currentLayout = listState.layoutInfo.visibleItemsInfo.map {
            Triple(it.key, it.offset, it.size)
        }
        // Any change in key, offset or size of a visible item restarts the count.
        verifiedLayoutFrames = if (currentLayout == previousLayout) {
            verifiedLayoutFrames + 1
        } else {
            0
        }
        previousLayout = currentLayout
        if (verifiedLayoutFrames < 12) return@repeat
        if (!offsetTargetApplied) {
            val targetGeneration = semanticViewport.restoreTarget(lazyKeys)
            // A null target or a cancelled scroll yields false, so this step repeats.
            offsetTargetApplied = targetGeneration?.let { target ->
                scrollAttempt {
                    listState.scrollToItem(target.index, target.offsetPx)
                }
            } == true
            if (offsetTargetApplied) {
                verifiedLayoutFrames = 0
                stableFrames = 0
            }
            return@repeat
        }
        val correction = semanticViewport.correctionPx() ?: return@repeat
        // For example, -0.5 px counts toward settling, while 1.2 px scrolls and resets both
        // counters, so the layout must be steady for 12 frames again.
        if (correction.absoluteValue <= 0.75f) {
            stableFrames += 1
            if (stableFrames >= 12) {
                settled = true
                return@repeat
            }
        } else {
            stableFrames = 0
            verifiedLayoutFrames = 0
            scrollAttempt { listState.scrollBy(correction) }
        }
    }
    when {
        // If the frames run out while still restoring, control passes to waitForPendingParse
        // instead.
        settled && semanticViewport.isRestoring() ->
            semanticViewport.finishRestore(restoreGeneration)
        semanticViewport.isRestoring() ->
            semanticViewport.waitForPendingParse()
    }
}

/** Runs [block]; returns false if it was cancelled while the caller is still active. */
private suspend fun scrollAttempt(block: suspend () -> Unit): Boolean =
    coroutineScope {
        try {
            // Running the block in a child makes its cancellation catchable; ensureActive rethrows
            // when the caller itself was cancelled.
            async { block() }.await()
            true
        } catch (cancellation: CancellationException) {
            currentCoroutineContext().ensureActive()
            false
        }
    }
