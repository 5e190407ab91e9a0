/*
 * Serves byte ranges from the suspend read function and, when calls arrive in order, prefetches
 * the ranges that follow in coroutines started in scope. A call counts as sequential when its
 * start equals the end of the previous result; any other start cancels every prefetch and restores
 * the starting tuning. Prefetch tasks sit in pending, keyed by start offset in launch order. The
 * read time of each awaited prefetch adjusts batch size (blocks) and prefetch count (depth). All
 * this state is plain fields changed by load without locking.
 */
package com.elderex.client.data.video

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

class VideoReadAhead(
    private val scope: CoroutineScope,
    concurrency: Int,
    maxRangeBytes: Int,
    private val read: suspend (Long, Int) -> ByteArray,
    private val nanoTime: () -> Long = System::nanoTime,
    private val permitsEarlyRefill: () -> Boolean = { false }
) {
    private data class Loaded(
        val bytes: ByteArray,
        val elapsedMs: Long
    )

    private data class Pending(
        val end: Long,
        val task: Deferred<Loaded>
    )

    private val pending = LinkedHashMap<Long, Pending>()
    private val parallel = concurrency.coerceIn(1, 4)
    // For example, a maxRangeBytes of 600 KiB gives 600 / 256 = 2 blocks per batch; anything under
    // one block still allows 1.
    private val maxBlocks = (maxRangeBytes / BLOCK).coerceIn(1, 4)
    private var blocks = 1
    private var depth = minOf(2, parallel)
    private var previousEnd = -1L

    suspend fun load(start: Long, end: Long): ByteArray {
        val sequential = start == previousEnd
        if (!sequential) reset()
        val ready = pending.remove(start)
        val bytes = if (ready == null) {
            // Read the requested block in the background while spare
            // connections prefetch the blocks that follow it.
            if (sequential && parallel != 1 && permitsEarlyRefill()) {
                val current = scope.async { read(start, 1) }
                try {
                    // Prefetching starts one block past start, and at most parallel - 1 tasks run,
                    // leaving one connection for the current read.
                    fill(minOf(end, start + BLOCK), end, minOf(depth, parallel - 1))
                    current.await()
                } catch (error: Exception) {
                    reset()
                    throw error
                } finally {
                    // Stops the current read when fill or await threw; after a successful await it
                    // has no effect.
                    current.cancel()
                }
            } else {
                read(start, 1)
            }
        } else {
            // Start further prefetches before awaiting the pending batch.
            if (depth > 1 && permitsEarlyRefill() && !ready.task.isCompleted) {
                fill(ready.end, end, minOf(depth, parallel - 1))
            }
            try {
                ready.task.await().also { loaded ->
                    // Grow batch size and depth on fast transfers, shrink
                    // them and drop surplus prefetches on slow ones.
                    if (loaded.elapsedMs < 1_500) {
                        blocks = (blocks * 2).coerceAtMost(maxBlocks)
                        depth = (depth + 1).coerceAtMost(parallel)
                    } else if (loaded.elapsedMs > 3_000) {
                        blocks = (blocks / 2).coerceAtLeast(1)
                        depth = 1
                        // LinkedHashMap keeps insertion order, so the last key is the prefetch
                        // farthest ahead.
                        while (pending.size > depth) {
                            pending.remove(pending.keys.last())?.task?.cancel()
                        }
                    }
                }.bytes
            } catch (cancelled: CancellationException) {
                ready.task.cancel()
                reset()
                throw cancelled
            } catch (_: Exception) {
                // The prefetched batch failed; fall back to a direct read.
                coroutineContext.ensureActive()
                reset()
                read(start, 1)
            }
        }
        coroutineContext.ensureActive()
        // Uses the real byte count, so after a short read the next sequential start follows the
        // delivered bytes.
        previousEnd = start + bytes.size
        if (sequential) fill(previousEnd, end, depth)
        return bytes
    }

    private fun fill(fromEnd: Long, end: Long, limit: Int) {
        // New batches start after the last pending one so the ranges stay contiguous.
        var from = pending.values.lastOrNull()?.end ?: fromEnd
        while (pending.size < limit && from < end) {
            val blockStart = from
            // With blocks = 2 and 300 KiB left: min(512 KiB, 300 KiB) rounds up to 2 blocks, and
            // next is clamped to end.
            val requestedBlocks = (minOf(blocks * BLOCK.toLong(), end - from).toInt() + BLOCK - 1) / BLOCK
            val next = minOf(end, from + requestedBlocks * BLOCK.toLong())
            pending[from] = Pending(next, scope.async {
                val started = nanoTime()
                val bytes = read(blockStart, requestedBlocks)
                val elapsed = (nanoTime() - started) / 1_000_000L
                Loaded(bytes, elapsed)
            })
            from = next
        }
    }

    private fun reset() {
        pending.values.forEach { it.task.cancel() }
        pending.clear()
        blocks = 1
        depth = minOf(2, parallel)
        previousEnd = -1L
    }

    private companion object {
        const val BLOCK: Int = 256 * 1024
    }
}
