/*
 * Fills one source's byte-range cache in a loop and publishes progress and errors into a shared
 * session state. Each pass checks ownership, maintains the cache, reads coverage and storage
 * status, and derives a stale, low-space or budget error. When filling is allowed, it fetches a
 * run of adjacent missing blocks through the repository arbiter. Blocks already tried are kept in
 * the session so the coverage picker skips them. Between passes it waits up to 30 s for a cache
 * revision change, or sleeps 500 ms.
 */
package com.elderex.client.data.video

import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.error.videoCacheError
import com.elderex.client.data.error.videoCacheLowStorage
import com.elderex.client.data.error.videoPlaybackError
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

internal class ArtifactRangePrecacheRun(
    private val session: VideoPrecacheSession,
    private val source: ArtifactRangeRepository.Source,
    private val repository: ArtifactRangeRepository,
    private val mayFill: () -> Boolean,
) {
    suspend fun run() {
        var budgetExhausted = false
        // Session data belongs to one source key, so switching sources resets the generation
        // snapshot, the tried blocks and the low-space flag.
        if (session.identity != source.key) {
            session.identity = source.key
            session.generation = repository.cache.generation()
            session.attempted.clear()
            session.sawLowSpace = false
        }
        try {
            while (true) {
                currentCoroutineContext().ensureActive()
                var observedRevision = repository.cache.revision.value
                repository.checkOwner(source.owner, source.deviceId)
                repository.cache.maintain()
                val coverage = repository.cache.coverage(source.key, source.size)
                val usage = repository.cache.status()
                // Revision is read again after maintenance and status, so the later wait only
                // wakes for changes newer than this pass's reads.
                observedRevision = repository.cache.revision.value
                if (usage.lowSpace) {
                    session.sawLowSpace = true
                } else if (session.sawLowSpace) {
                    session.sawLowSpace = false
                    session.attempted.clear()
                    budgetExhausted = false
                }
                currentCoroutineContext().ensureActive()
                val staleGeneration = session.generation
                // A generation that differs from the snapshot taken at the source switch, or a
                // pending clear, marks the state stale; stale passes report no error and fetch
                // nothing.
                val stale = staleGeneration != repository.cache.generation() || usage.clearPending
                val error = if (stale || coverage.complete) {
                    null
                } else if (usage.lowSpace) {
                    videoCacheLowStorage()
                } else if (budgetExhausted) {
                    AppError(
                        AppErrorCode.VIDEO_CACHE_CAPACITY,
                        retryable = false,
                        diagnosticsId = "video_precache_budget",
                    )
                } else {
                    null
                }
                session.mutableState.value = VideoPrecacheState(
                    coverage.bytes,
                    coverage.size,
                    stale,
                    error,
                )
                // Complete, stale or budget-exhausted passes wait for a revision change instead of
                // polling.
                val waitForState = coverage.complete || stale || budgetExhausted
                if (!stale && !usage.lowSpace && !budgetExhausted && !coverage.complete && mayFill()) {
                    val offset = coverage.next(source.playbackPosition, session.attempted)
                    if (offset == null) {
                        // No untried missing block remains, so the fill budget counts as spent.
                        budgetExhausted = true
                    } else {
                        // Blocks are 256 KiB; early refill may request up to four adjacent blocks at once.
                        val maxBlocks = if (source.permitsEarlyRefill) {
                            (source.descriptor.maxRangeBytes / ArtifactRangeCache.BLOCK_BYTES).coerceIn(1, 4)
                        } else {
                            1
                        }
                        // The span grows only over in-range blocks that are neither cached nor
                        // tried; with maxBlocks 4 and the block at offset+512 KiB cached,
                        // requested stops at 2.
                        var requested = 1
                        while (requested < maxBlocks) {
                            val next = offset + requested * ArtifactRangeCache.BLOCK_BYTES
                            if (next >= source.size ||
                                next in coverage.starts ||
                                next in session.attempted
                            ) break
                            requested += 1
                        }
                        val fetched = repository.arbiter.precache(source.owner) {
                            fetchAtomicRangeSpan(
                                repository = repository,
                                source = source,
                                offset = offset,
                                requestedBlocks = requested,
                                session = session,
                            )
                        }
                        if (fetched) {
                            // Every block in the span is marked tried even if it didn't land, so
                            // this session won't pick it again.
                            repeat(requested) { index ->
                                session.attempted.add(
                                    offset + index * ArtifactRangeCache.BLOCK_BYTES,
                                )
                            }
                            val afterFill = repository.cache.coverage(source.key, source.size)
                            // If the first block is still missing while space isn't low, the cache
                            // is taken to be at capacity and fetching stops.
                            if (offset !in afterFill.starts && !repository.cache.status().lowSpace) {
                                budgetExhausted = true
                            }
                            continue
                        }
                    }
                }
                if (waitForState) {
                    // The timeout makes ownership and coverage get rechecked at least every 30 s,
                    // even with no revision change.
                    withTimeoutOrNull(30_000L) {
                        repository.cache.revision.filter { it != observedRevision }.first()
                    }
                } else {
                    delay(500L)
                }
            }
        } catch (cause: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of reporting it as an error.
            throw cause
        } catch (cause: Exception) {
            // Any other failure ends the loop and keeps the last progress; IOException maps to a
            // cache error and everything else to a playback error.
            session.mutableState.value = session.mutableState.value.copy(
                error = if (cause is IOException) {
                    videoCacheError(cause)
                } else {
                    videoPlaybackError(cause)
                },
            )
        }
    }
}
