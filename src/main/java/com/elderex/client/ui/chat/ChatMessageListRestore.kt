/*
 * Restores the chat list's scroll position over at most 90 frames, guided by a
 * ChatViewportController. In bottom mode it waits until the list sits at index 0, offset 0.
 * Otherwise it makes a coarse scroll to the restore target and waits for pending parses to reach
 * zero and for visible geometry to hold still. It then scrolls to the target again and applies
 * correction scrolls until the correction stays within 0.75 px. Every scroll goes through
 * scrollAttempt, and settling ends in finishRestore.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Consecutive frames a condition must hold before it counts as stable.
 */
private const val StableRestorePasses = 12

internal suspend fun restoreChatMessageList(
    restoreGeneration: Int,
    semanticViewport: ChatViewportController,
    listState: LazyListState,
    lazyKeys: List<String>,
) {
    if (restoreGeneration <= 0 || !semanticViewport.isRestoring) return
    var restoreStablePasses = 0
    var restoreCoarseTargetApplied = false
    var restoreOffsetTargetApplied = false
    var settled = false
    // Stays null until the first geometry sample, so the first comparison always resets the
    // counter.
    var restoreGeometrySignature: List<Triple<Any, Int, Int>>? = null
    var restoreGeometryPasses = 0
    // Each attempt waits one frame, so the whole budget is 90 frames.
    for (attempt in 0 until 90) {
        withFrameNanos { }
        if (!semanticViewport.isRestoring) return
        if (semanticViewport.restoringBottom()) {
            if (listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0) {
                restoreStablePasses += 1
                if (restoreStablePasses >= StableRestorePasses) {
                    settled = true
                    break
                }
            } else {
                restoreStablePasses = 0
                scrollAttempt { scrollListToStart(listState) }
            }
        } else {
            // Waits for an exact width only during attempts 0 to 17, then proceeds regardless.
            if (semanticViewport.waitingForExactWidth() && attempt < 18) continue
            if (!restoreCoarseTargetApplied) {
                val target = semanticViewport.restoreTarget(lazyKeys)
                if (target != null) {
                    val alreadyAtTarget =
                        listState.firstVisibleItemIndex == target.index &&
                            listState.firstVisibleItemScrollOffset == 0
                    // If the scroll is cancelled, the flag stays false and the next frame retries.
                    if (alreadyAtTarget || scrollAttempt { scrollListToTarget(listState, target) }) {
                        restoreCoarseTargetApplied = true
                        restoreStablePasses = 0
                    }
                }
            } else if (semanticViewport.pendingParses > 0) {
                restoreStablePasses = 0
                restoreGeometryPasses = 0
            } else {
                val visible = listState.layoutInfo.visibleItemsInfo
                val signature = visible.map { Triple(it.key, it.offset, it.size) }
                // The counter rises only when the key, offset and size of every visible item match
                // the previous frame. Reaching 12 therefore takes 13 identical frames in a row.
                restoreGeometryPasses =
                    if (signature == restoreGeometrySignature) restoreGeometryPasses + 1 else 0
                restoreGeometrySignature = signature
                if (restoreGeometryPasses >= StableRestorePasses) {
                    // Scrolls to the target a second time once layout has settled, then requires
                    // fresh stability before any corrections start.
                    if (!restoreOffsetTargetApplied) {
                        val target = semanticViewport.restoreTarget(lazyKeys)
                        if (target != null && scrollAttempt { scrollListToTarget(listState, target) }) {
                            restoreOffsetTargetApplied = true
                            restoreGeometryPasses = 0
                            restoreStablePasses = 0
                        }
                    } else {
                        val correctionPx = semanticViewport.correctionPx()
                        // A null correction leaves both counters as they are, so the loop just
                        // waits.
                        if (correctionPx != null) {
                            // A correction of 0.5 counts toward stability; 2.0 resets the counters
                            // and scrolls by that amount.
                            if (abs(correctionPx) <= 0.75f) {
                                restoreStablePasses += 1
                                if (restoreStablePasses >= StableRestorePasses) {
                                    settled = true
                                    break
                                }
                            } else {
                                restoreStablePasses = 0
                                restoreGeometryPasses = 0
                                scrollAttempt { scrollListByCorrection(listState, correctionPx) }
                            }
                        }
                    }
                }
            }
        }
    }
    if (settled && semanticViewport.isRestoring) {
        semanticViewport.finishRestore(restoreGeneration)
    } else if (semanticViewport.isRestoring) {
        // Reached when 90 frames pass without settling.
        semanticViewport.waitForPendingParse()
    }
}

// Runs the scroll in a child coroutine; false when it was cancelled while the caller is still active.
private suspend fun scrollAttempt(block: suspend () -> Unit): Boolean = coroutineScope {
    val attempt = async { block() }
    try {
        attempt.await()
        true
    } catch (e: CancellationException) {
        // Rethrows when the caller itself was cancelled, so only cancellation of the scroll alone
        // yields false.
        currentCoroutineContext().ensureActive()
        false
    }
}
